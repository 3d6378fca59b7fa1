package core.collection.sdk.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports CALL_STARTED (PHONE_STATE going off-hook).
 */
public class CallStartedMonitor extends BroadcastMonitor {

    private static final CallStartedMonitor INSTANCE = new CallStartedMonitor();

    public static CallStartedMonitor getInstance() {
        return INSTANCE;
    }

    public CallStartedMonitor() {
        super(ScheduleManager.Event.CALL_STARTED, "android.intent.action.PHONE_STATE");
    }

    @Override
    public boolean matches(Intent intent) {
        return "OFFHOOK".equals(intent.getStringExtra("state"));
    }
}
