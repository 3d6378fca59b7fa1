package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports BATTERY_LOW (BATTERY_LOW).
 */
public class BatteryLowReceiver extends ManifestMonitor {

    private static final BatteryLowReceiver INSTANCE = new BatteryLowReceiver();

    public static BatteryLowReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.BATTERY_LOW;
    }
}
