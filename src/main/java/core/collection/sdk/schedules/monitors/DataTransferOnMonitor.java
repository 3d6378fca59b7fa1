package core.collection.sdk.schedules.monitors;

/**
 * A state monitor: its event is raised by the measurements.
 */
public class DataTransferOnMonitor extends StateMonitor {

    public static final class Holder {
        public static final DataTransferOnMonitor INSTANCE = new DataTransferOnMonitor();
    }
}
