package sdk.core.common.current.environment;

import android.content.Context;
import android.os.Build;

/**
 * The platform the SDK runs on: its API level and the app's target SDK version.
 */
public class SdkEnvironment {

    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    public int apiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public boolean isApi28OrHigher() {
        return apiLevel() >= 28;
    }

    public boolean isApi30OrHigher() {
        return apiLevel() >= 30;
    }

    public int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }
}
