package sdk.core.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.device.DeviceState;

/**
 * Whether the device has a connected network for a video test.
 */
public class ConnectionInfoProvider {
    public final DeviceState deviceState;
    public final ConnectivityManager connectivityManager;

    public ConnectionInfoProvider(DeviceState deviceState, ConnectivityManager connectivityManager) {
        this.deviceState = deviceState;
        this.connectivityManager = connectivityManager;
    }

    public boolean hasConnection() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
