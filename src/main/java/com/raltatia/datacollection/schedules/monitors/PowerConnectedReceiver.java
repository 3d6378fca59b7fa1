package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports POWER_CONNECTED (ACTION_POWER_CONNECTED).
 */
public class PowerConnectedReceiver extends ManifestMonitor {

    private static final PowerConnectedReceiver INSTANCE = new PowerConnectedReceiver();

    public static PowerConnectedReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.POWER_CONNECTED;
    }
}
