package app.measurement.sdk.internal.core.monitor;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.measurement.sdk.internal.core.device.DeviceInfo;

/**
 * The active network's type name ("WIFI", "MOBILE", …), or "NONE".
 */
public class ConnectivitySource {
    public final DeviceInfo deviceInfo;
    public final ConnectivityManager connectivityManager;

    public ConnectivitySource(DeviceInfo deviceInfo, ConnectivityManager connectivityManager) {
        this.deviceInfo = deviceInfo;
        this.connectivityManager = connectivityManager;
    }

    public String getConnectionType() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }
}
