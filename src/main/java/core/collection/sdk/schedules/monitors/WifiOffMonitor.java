package core.collection.sdk.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports WIFI_OFF (WIFI_STATE_CHANGED to disabled).
 */
public class WifiOffMonitor extends BroadcastMonitor {

    public static final class Holder {
        public static final WifiOffMonitor INSTANCE = new WifiOffMonitor();
    }

    public WifiOffMonitor() {
        super(ScheduleManager.Event.WIFI_OFF, "android.net.wifi.WIFI_STATE_CHANGED");
    }

    @Override
    public boolean matches(Intent intent) {
        return intent.getIntExtra("wifi_state", 4) == 1;
    }
}
