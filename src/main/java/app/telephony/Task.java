package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The system's TelephonyManager source.
 */
public enum Task implements TelephonyManagerSource {
    INSTANCE;

    @Override
    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
