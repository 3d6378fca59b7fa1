package base.common.info;

import android.content.Context;

import app.sdk.helpers.AppContextHolder;

/**
 * The Google Play services version installed on the device, or null without it; read once, when
 * this class loads (after the app context is set).
 */
public final class SdkInfo {
    public static final Integer googlePlayServicesVersion = readPlayServicesVersion();

    private SdkInfo() {
    }

    @SuppressWarnings("deprecation")
    public static Integer readPlayServicesVersion() {
        Context context = AppContextHolder.appContext;
        try {
            return context == null ? null
                    : context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (Exception e) {
            return null;
        }
    }
}
