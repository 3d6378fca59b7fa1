package sdk.core.common.current.environment.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import sdk.core.app.permissions.PermissionChecker;
import sdk.core.common.current.environment.SdkEnvironment;

/**
 * Reads the network type a signal strength belongs to: the data network type where the phone
 * state may be read (API 24+), else the plain network type.
 */
public class SignalStrengthHelper {
    public final Context context;
    public final PermissionChecker permissionChecker;
    public final SdkEnvironment environment;

    public SignalStrengthHelper(Context context, PermissionChecker permissionChecker, SdkEnvironment environment) {
        this.context = context;
        this.permissionChecker = permissionChecker;
        this.environment = environment;
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    public int fetch(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
        if (environment.apiLevel() >= 24 && permissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            return telephonyManager.getDataNetworkType();
        }
        return telephonyManager.getNetworkType();
    }
}
