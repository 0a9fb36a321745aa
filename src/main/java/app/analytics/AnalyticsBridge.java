/*
 * Subscribes a ForwardingEventListener to the measurement SDK when constructed, and keeps the sink
 * that the listener hands each accepted event to.
 */
package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import connector.EventConnector;

public final class AnalyticsBridge {
    public final EventConnector.Listener sink;

    public AnalyticsBridge(
            AppMeasurementSdk appMeasurement,
            EventConnector.Listener sink
    ) {
        super();
        this.sink = sink;
        appMeasurement.registerOnMeasurementEventListener(new ForwardingEventListener(this));
    }
}
