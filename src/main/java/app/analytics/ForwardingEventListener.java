/*
 * Passes measurement events from the SDK on to the AnalyticsBridge's sink, cast to
 * CrashEventReceiver. Each goes with code 3 and a bundle of the name, the timestamp and the
 * original parameters.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import crash.CrashEventReceiver;

public final class ForwardingEventListener implements AppMeasurementSdk.OnEventListener {
    public final AnalyticsBridge this$0;

    public ForwardingEventListener(
            AnalyticsBridge this$0
    ) {
        this.this$0 = this$0;
    }

    @Override
    public final void onEvent(
            String origin,
            String name,
            Bundle params,
            long timestamp
    ) {
        // Three kinds of event are dropped: those with no origin, those with origin "crash", and
        // those whose name is in AppHolder.excludedEvents. The null check must come first because
        // equals is then called on origin.
        if (origin == null) return;
        if (origin.equals("crash")) return;
        if (AppHolder.excludedEvents.contains(name)) return;
        Bundle bundle = new Bundle();
        bundle.putString(
                "name",
                name
        );
        bundle.putLong(
                "timestampInMillis",
                timestamp
        );
        bundle.putBundle(
                "params",
                params
        );
        ((CrashEventReceiver) this.this$0.sink).handleEvent(
                3,
                bundle
        );
    }
}
