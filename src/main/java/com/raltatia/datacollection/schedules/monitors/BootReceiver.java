package com.raltatia.datacollection.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports DEVICE_BOOT (BOOT_COMPLETED).
 */
public class BootReceiver extends ManifestMonitor {

    private static final BootReceiver INSTANCE = new BootReceiver();

    public static BootReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.DEVICE_BOOT;
    }
}
