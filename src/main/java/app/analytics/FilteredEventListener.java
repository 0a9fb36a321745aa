/*
 * Receives measurement events for an EventForwarder and passes on only those whose name is in the
 * forwarder's monitoredEvents set. Each one goes to the sink, cast to CrashEventReceiver, with
 * code 2 and a bundle that holds just the event name under "events".
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.android.gms.measurement.internal.zzgr;

import crash.CrashEventReceiver;

import java.util.Set;

public final class FilteredEventListener implements AppMeasurementSdk.OnEventListener {
    public final EventForwarder this$0;

    public FilteredEventListener(
            EventForwarder this$0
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
        if (!this$0.monitoredEvents.contains(name)) {
            return;
        }
        Bundle bundle = new Bundle();
        Set<String> set = AppHolder.excludedEvents;
        // When zzgr.zza gives a non-null result for the name, that result is sent instead of the
        // raw name.
        String zza = zzgr.zza(name);
        if (zza != null) {
            name = zza;
        }
        bundle.putString(
                "events",
                name
        );
        ((CrashEventReceiver) this$0.sink).handleEvent(
                2,
                bundle
        );
    }
}
