package lib.sdk.collection.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the app the SDK runs in.
 */
public class SdkUtils {

    /** The app's version code, stored with each row; -1 when the package can't be read. */
    public static int getAppIdentifier(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
