package sdk.collect.app.features;

import android.Manifest;

import sdk.core.app.permissions.PermissionChecker;

/**
 * Whether the telephony reads that need a permission may be made: the cell location needs a
 * location permission, the voice network type the phone state.
 */
public class FeatureToggles {
    public static class Holder {
        public static final FeatureToggles instance = new FeatureToggles();
    }

    public boolean canReadCellLocation() {
        PermissionChecker checker = PermissionChecker.Holder.INSTANCE;
        return checker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                || checker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean canReadVoiceNetworkType() {
        return PermissionChecker.Holder.INSTANCE.hasPermission(Manifest.permission.READ_PHONE_STATE);
    }
}
