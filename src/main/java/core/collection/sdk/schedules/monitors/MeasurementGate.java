package core.collection.sdk.schedules.monitors;

/**
 * Whether the location measurement checks for a recent location: set while HAS_RECENT_LOCATION
 * (ScanGate) or LACKS_RECENT_LOCATION (LocationState) is monitored.
 */
public class MeasurementGate {
    public static volatile boolean enabled;
}
