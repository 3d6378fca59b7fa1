package app.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import app.core.helpers.OperatorCode;
import sdk.core.app.permissions.PermissionChecker;
import sdk.core.app.sim.SimSupport;
import sdk.core.common.current.environment.model.SubscriptionInfo;
import sdk.core.common.current.environment.model.SubscriptionProvider;
import sdk.core.common.current.environment.model.SubscriptionSource;

/**
 * The system's TelephonyManager source: the default data SIM's manager, one manager per active
 * SIM, their operator codes and subscriptions.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public enum Task implements TelephonyManagerSource, SubscriptionProvider {
    INSTANCE;

    @Override
    public TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The default data subscription's manager (API 24+), else the default one.
     */
    public TelephonyManager getDefaultTelephonyManager(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        int id = Build.VERSION.SDK_INT >= 24 ? SubscriptionManager.getDefaultDataSubscriptionId() : -1;
        return id >= 0 ? manager.createForSubscriptionId(id) : manager;
    }

    /**
     * One manager per active subscription (API 24+, with the phone-state permission), else the
     * default manager alone.
     */
    public List<TelephonyManager> getTelephonyManagers(Context context) {
        TelephonyManager manager = getTelephonyManager(context);
        List<TelephonyManager> managers = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= 24
                && PermissionChecker.Holder.INSTANCE.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            List<android.telephony.SubscriptionInfo> infos = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
            if (infos != null) {
                for (android.telephony.SubscriptionInfo info : infos) {
                    managers.add(manager.createForSubscriptionId(info.getSubscriptionId()));
                }
            }
        }
        if (managers.isEmpty() && manager != null) {
            managers.add(manager);
        }
        return managers;
    }

    public OperatorCode getOperatorCode(Context context, TelephonyManager telephonyManager) {
        return telephonyManager == null ? null : OperatorCode.parse(telephonyManager.getNetworkOperator());
    }

    @Override
    public SubscriptionSource getSource(Context context) {
        if (Build.VERSION.SDK_INT < 22) {
            return null;
        }
        return new SubscriptionSource(SimSupport.instance, SubscriptionManager.from(context));
    }

    /**
     * The subscription the manager is for (API 30+), else the default data subscription.
     */
    @Override
    public SubscriptionInfo getDefaultInfo(Context context, TelephonyManager telephonyManager) {
        if (!SimSupport.instance.isSupported() || Build.VERSION.SDK_INT < 24) {
            return null;
        }
        int id = Build.VERSION.SDK_INT >= 30 && telephonyManager != null
                ? telephonyManager.getSubscriptionId() : SubscriptionManager.getDefaultDataSubscriptionId();
        android.telephony.SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfo(id);
        return info == null ? null : SubscriptionSource.toInfo(info);
    }
}
