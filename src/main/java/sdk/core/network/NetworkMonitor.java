package sdk.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.measurement.sdk.internal.core.device.DeviceInfo;
import sdk.core.common.current.environment.SdkEnvironment;

/**
 * Current connection: getConnectionType gives ConnectivityManager's type (1 wifi, 0 mobile, -1
 * none) and getNetworkType the mobile data network type.
 */
public class NetworkMonitor {
    public final Context context;

    public NetworkMonitor(Context context, DeviceInfo deviceInfo, SdkEnvironment environment) {
        this.context = context;
    }

    public int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getType() : -1;
    }

    public int getNetworkType(TelephonyManager telephonyManager) {
        try {
            return telephonyManager.getDataNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
