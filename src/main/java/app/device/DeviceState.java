package app.device;

import android.Manifest;

import sdk.core.app.permissions.PermissionChecker;

/**
 * Whether the device reads that need the location permission may be made: cell info, cell scans
 * and wifi scan results.
 */
public class DeviceState {
    public static class Holder {
        public static final DeviceState INSTANCE = new DeviceState();
    }

    public boolean hasLocationPermission() {
        return PermissionChecker.Holder.INSTANCE.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean isTelephonyAllowed() {
        return hasLocationPermission();
    }

    public boolean isCellScanAllowed() {
        return hasLocationPermission();
    }

    /**
     * Display-info updates (API 30+) need the phone-state permission.
     */
    public boolean isEnabled() {
        return android.os.Build.VERSION.SDK_INT >= 30
                && PermissionChecker.Holder.INSTANCE.hasPermission(Manifest.permission.READ_PHONE_STATE);
    }
}
