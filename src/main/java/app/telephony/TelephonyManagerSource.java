package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Gives the TelephonyManager of the default data SIM.
 */
public interface TelephonyManagerSource {
    TelephonyManager getTelephonyManager(Context context);
}
