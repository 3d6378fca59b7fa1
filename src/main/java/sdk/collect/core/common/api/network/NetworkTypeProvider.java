package sdk.collect.core.common.api.network;

import android.telephony.TelephonyManager;

/**
 * Gives the network type a TelephonyManager is on.
 */
public interface NetworkTypeProvider {
    int getNetworkType(TelephonyManager telephonyManager);
}
