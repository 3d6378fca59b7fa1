package sdk.core.app.sim;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.sdk.helpers.AppContextHolder;
import sdk.core.app.permissions.PermissionChecker;

/**
 * Whether the SIM subscriptions may be read: the subscription API (22+) and the phone-state
 * permission; telephony says whether the device has a radio at all.
 */
public class SimSupport {
    public static final SimSupport instance = new SimSupport();

    public final Telephony telephony = new Telephony();

    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && PermissionChecker.Holder.INSTANCE.hasPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public static class Telephony {
        public boolean isSupported() {
            Context context = AppContextHolder.appContext;
            return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        }
    }
}
