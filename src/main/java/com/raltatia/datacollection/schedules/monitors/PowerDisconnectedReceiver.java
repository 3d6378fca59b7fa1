package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports POWER_DISCONNECTED (ACTION_POWER_DISCONNECTED).
 */
public class PowerDisconnectedReceiver extends ManifestMonitor {

    private static final PowerDisconnectedReceiver INSTANCE = new PowerDisconnectedReceiver();

    public static PowerDisconnectedReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.POWER_DISCONNECTED;
    }
}
