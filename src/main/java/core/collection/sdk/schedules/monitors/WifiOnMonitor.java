package core.collection.sdk.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports WIFI_ON (WIFI_STATE_CHANGED to enabled).
 */
public class WifiOnMonitor extends BroadcastMonitor {

    public static final class Holder {
        public static final WifiOnMonitor INSTANCE = new WifiOnMonitor();
    }

    public WifiOnMonitor() {
        super(ScheduleManager.Event.WIFI_ON, "android.net.wifi.WIFI_STATE_CHANGED");
    }

    @Override
    public boolean matches(Intent intent) {
        return intent.getIntExtra("wifi_state", 4) == 3;
    }
}
