package com.raltatia.datacollection.schedules.monitors;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.schedules.ScheduleManager;

/**
 * Reports WIFI_DISCONNECTED when a connectivity change leaves no Wi-Fi connection (CONNECTIVITY_CHANGE).
 */
public class WifiDisconnectedReceiver extends ManifestMonitor {

    private static final WifiDisconnectedReceiver INSTANCE = new WifiDisconnectedReceiver();

    public static WifiDisconnectedReceiver getInstance() {
        return INSTANCE;
    }

    @Override
    public ScheduleManager.Event getEvent() {
        return ScheduleManager.Event.WIFI_DISCONNECTED;
    }

    @Override
    public boolean matches(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_WIFI;
    }
}
