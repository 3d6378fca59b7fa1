package sdk.core.app.permissions;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import app.sdk.helpers.AppContextHolder;

/**
 * The SDK's permission states (PackageManager.PERMISSION_GRANTED 0 or PERMISSION_DENIED -1) as the
 * measurements store them.
 */
public class PermissionChecker {
    public static class Holder {
        public static final PermissionChecker INSTANCE = new PermissionChecker();
    }

    public final PermissionProvider permissionProvider = new PermissionProvider();

    public static class PermissionProvider {
        public Integer checkPermission(String permission) {
            Context context = AppContextHolder.appContext;
            return context == null ? null : context.checkSelfPermission(permission);
        }
    }

    public boolean hasPermission(String permission) {
        Integer state = permissionProvider.checkPermission(permission);
        return state != null && state == 0;
    }

    /**
     * Before API 29 background location comes with the foreground location permission.
     */
    public Integer getBackgroundLocationPermission() {
        return permissionProvider.checkPermission(Build.VERSION.SDK_INT >= 29
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
