package core.collection.sdk.schedules.monitors;

/**
 * A state monitor: SIGNIFICANT_LOCATION_AND_TIME_CHANGE is raised by the location measurement.
 */
public class SensorState extends StateMonitor {

    private static final SensorState INSTANCE = new SensorState();

    public static SensorState getInstance() {
        return INSTANCE;
    }
}
