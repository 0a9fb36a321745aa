package app.analytics;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import connector.EventConnector;

import java.util.HashSet;
import java.util.Set;

public final class EventForwarder {

    public final EventConnector.Listener sink;
    /**
     * Starts empty; FilteredEventListener forwards only events whose names are in it.
     */
    public final Set<String> monitoredEvents;

    public EventForwarder(
            AppMeasurementSdk appMeasurement,
            EventConnector.Listener sink
    ) {
        super();
        this.sink = sink;
        // The set exists before registration, since an event may arrive on the SDK's thread at
        // once.
        monitoredEvents = new HashSet<>();
        // Every measurement event reaches the filter, and only names in monitoredEvents pass.
        appMeasurement.registerOnMeasurementEventListener(new FilteredEventListener(this));
    }
}
