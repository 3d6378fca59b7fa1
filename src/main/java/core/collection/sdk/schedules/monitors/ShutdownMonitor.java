package core.collection.sdk.schedules.monitors;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports DEVICE_SHUTDOWN (ACTION_SHUTDOWN).
 */
public class ShutdownMonitor extends BroadcastMonitor {

    private static final ShutdownMonitor INSTANCE = new ShutdownMonitor();

    public static ShutdownMonitor getInstance() {
        return INSTANCE;
    }

    public ShutdownMonitor() {
        super(ScheduleManager.Event.DEVICE_SHUTDOWN, "android.intent.action.ACTION_SHUTDOWN");
    }

}
