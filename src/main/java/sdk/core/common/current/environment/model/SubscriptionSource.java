package sdk.core.common.current.environment.model;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

import sdk.core.app.sim.SimSupport;

/**
 * The SubscriptionManager and the active subscriptions read from it (none without SIM support).
 */
@TargetApi(22)
public class SubscriptionSource {
    public final Object simSupport;
    public final SubscriptionManager subscriptionManager;

    public SubscriptionSource(SimSupport simSupport, SubscriptionManager subscriptionManager) {
        this.simSupport = simSupport;
        this.subscriptionManager = subscriptionManager;
    }

    @SuppressLint("MissingPermission")
    public List<SubscriptionInfo> getSubscriptions() {
        List<SubscriptionInfo> infos = new ArrayList<>();
        if (!((SimSupport) simSupport).isSupported()) {
            return infos;
        }
        List<android.telephony.SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
        if (list != null) {
            for (android.telephony.SubscriptionInfo info : list) {
                infos.add(toInfo(info));
            }
        }
        return infos;
    }

    @SuppressLint("NewApi")
    public static SubscriptionInfo toInfo(android.telephony.SubscriptionInfo info) {
        SubscriptionInfo result = new SubscriptionInfo();
        int api = Build.VERSION.SDK_INT;
        result.mcc = api >= 29 ? info.getMccString() : String.valueOf(info.getMcc());
        result.mnc = api >= 29 ? info.getMncString() : String.valueOf(info.getMnc());
        result.subscriptionId = info.getSubscriptionId();
        result.dataRoaming = info.getDataRoaming();
        result.carrierName = info.getCarrierName() == null ? null : info.getCarrierName().toString();
        result.displayName = info.getDisplayName() == null ? null : info.getDisplayName().toString();
        result.slotIndex = info.getSimSlotIndex();
        result.cardId = api >= 29 ? info.getCardId() : null;
        result.isEmbedded = api >= 28 ? info.isEmbedded() : null;
        result.activeDataId = api >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId() : null;
        return result;
    }
}
