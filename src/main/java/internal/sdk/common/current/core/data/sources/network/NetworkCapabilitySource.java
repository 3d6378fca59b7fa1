package internal.sdk.common.current.core.data.sources.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * The active network's capabilities; a flag is null below the API level that has it or when
 * there is no active network.
 */
public class NetworkCapabilitySource {
    public final ConnectivityManager connectivityManager;

    public NetworkCapabilitySource(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public NetworkCapabilities getNetworkCapabilities() {
        if (connectivityManager == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network == null ? null : connectivityManager.getNetworkCapabilities(network);
    }

    public Boolean getCapability(int minApi, int capability) {
        NetworkCapabilities capabilities = Build.VERSION.SDK_INT >= minApi ? getNetworkCapabilities() : null;
        return capabilities == null ? null : capabilities.hasCapability(capability);
    }

    public Boolean getTransport(int minApi, int transport) {
        NetworkCapabilities capabilities = Build.VERSION.SDK_INT >= minApi ? getNetworkCapabilities() : null;
        return capabilities == null ? null : capabilities.hasTransport(transport);
    }
}
