package core.collection.sdk.schedules.monitors;

import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports WIFI_CONNECTED (Wi-Fi NETWORK_STATE_CHANGED_ACTION with a connected network).
 */
public class WifiConnectedMonitor extends BroadcastMonitor {

    private static final WifiConnectedMonitor INSTANCE = new WifiConnectedMonitor();

    public static WifiConnectedMonitor getInstance() {
        return INSTANCE;
    }

    public WifiConnectedMonitor() {
        super(ScheduleManager.Event.WIFI_CONNECTED, "android.net.wifi.STATE_CHANGE");
    }

    @Override
    public boolean matches(Intent intent) {
        android.net.NetworkInfo info = intent.getParcelableExtra("networkInfo");
        return info != null && info.isConnected();
    }
}
