package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports BATTERY_OKAY (BATTERY_OKAY).
 */
public class BatteryOkayReceiver extends ManifestMonitor {

    private static final BatteryOkayReceiver INSTANCE = new BatteryOkayReceiver();

    public static BatteryOkayReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.BATTERY_OKAY;
    }
}
