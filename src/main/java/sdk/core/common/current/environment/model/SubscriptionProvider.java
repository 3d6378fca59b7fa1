package sdk.core.common.current.environment.model;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Gives the device's subscriptions and the one a TelephonyManager belongs to.
 */
public interface SubscriptionProvider {
    SubscriptionSource getSource(Context context);

    SubscriptionInfo getDefaultInfo(Context context, TelephonyManager telephonyManager);
}
