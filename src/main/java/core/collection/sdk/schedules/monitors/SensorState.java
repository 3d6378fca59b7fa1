package core.collection.sdk.schedules.monitors;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A state monitor: SIGNIFICANT_LOCATION_AND_TIME_CHANGE is raised by the location measurement
 * while this is monitored (active).
 */
public class SensorState extends StateMonitor {

    public static final AtomicBoolean active = new AtomicBoolean(false);

    private static final SensorState INSTANCE = new SensorState();

    public static SensorState getInstance() {
        return INSTANCE;
    }

    @Override
    public void startMonitoring() {
        active.set(true);
    }

    @Override
    public void stopMonitoring() {
        active.set(false);
    }
}
