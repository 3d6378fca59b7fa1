package core.collection.sdk.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports CALL_ENDED (PHONE_STATE back to idle).
 */
public class CallEndedMonitor extends BroadcastMonitor {

    private static final CallEndedMonitor INSTANCE = new CallEndedMonitor();

    public static CallEndedMonitor getInstance() {
        return INSTANCE;
    }

    public CallEndedMonitor() {
        super(ScheduleManager.Event.CALL_ENDED, "android.intent.action.PHONE_STATE");
    }

    @Override
    public boolean matches(Intent intent) {
        return "IDLE".equals(intent.getStringExtra("state"));
    }
}
