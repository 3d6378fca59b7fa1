package core.collection.sdk.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports SCREEN_OFF (SCREEN_OFF).
 */
public class ScreenOffMonitor extends BroadcastMonitor {

    private static final ScreenOffMonitor INSTANCE = new ScreenOffMonitor();

    public static ScreenOffMonitor getInstance() {
        return INSTANCE;
    }

    public ScreenOffMonitor() {
        super(ScheduleManager.Event.SCREEN_OFF, "android.intent.action.SCREEN_OFF");
    }

}
