package core.collection.sdk.schedules.monitors;

/**
 * A state monitor: its event is raised by the measurements.
 */
public class ScanGate extends StateMonitor {

    public static final class Holder {
        public static final ScanGate INSTANCE = new ScanGate();
    }
}
