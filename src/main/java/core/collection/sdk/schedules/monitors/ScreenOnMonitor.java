package core.collection.sdk.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports SCREEN_ON (SCREEN_ON). ScheduleManager creates the one instance.
 */
public class ScreenOnMonitor extends BroadcastMonitor {

    public static ScreenOnMonitor instance;

    public ScreenOnMonitor() {
        super(ScheduleManager.Event.SCREEN_ON, "android.intent.action.SCREEN_ON");
    }
}
