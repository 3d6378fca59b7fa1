package core.collection.sdk.schedules.monitors;

/**
 * A state monitor: HAS_RECENT_LOCATION is raised by the location measurement while this is
 * monitored, once until monitoring starts again (sent).
 */
public class ScanGate extends StateMonitor {

    public static volatile boolean enabled;
    public static volatile boolean sent;

    public static final class Holder {
        public static final ScanGate INSTANCE = new ScanGate();
    }

    @Override
    public void startMonitoring() {
        sent = false;
        enabled = true;
        MeasurementGate.enabled = true;
    }

    @Override
    public void stopMonitoring() {
        enabled = false;
        MeasurementGate.enabled = LocationState.lacksRecentLocation.get();
    }
}
