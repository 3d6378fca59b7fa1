package core.collection.sdk.schedules.monitors;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A state monitor: LACKS_RECENT_LOCATION is raised by the location measurement while this is
 * monitored.
 */
public class LocationState extends StateMonitor {

    public static final AtomicBoolean lacksRecentLocation = new AtomicBoolean(false);

    public static final LocationState INSTANCE = new LocationState();

    @Override
    public void startMonitoring() {
        lacksRecentLocation.set(true);
        MeasurementGate.enabled = true;
    }

    @Override
    public void stopMonitoring() {
        lacksRecentLocation.set(false);
        MeasurementGate.enabled = ScanGate.enabled;
    }
}
