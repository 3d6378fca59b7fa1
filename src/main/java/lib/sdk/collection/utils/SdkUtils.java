package lib.sdk.collection.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.raltatia.datacollection.measurements.invariable.Installation;

import sdk.data.collection.util.SendUtils;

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

    /** Creates the installation's id (DEVICE_ID_TIME) the config requests and the provider give out. */
    public static void prepare() {
        Installation.getInstance().getDeviceIdFromTime2();
    }

    /** Initialised once a client key is stored. */
    public static boolean isAlreadyInitialised(Context context) {
        return !context.getSharedPreferences("oscontribution", 0).getString("key_client_key", "").isEmpty();
    }

    /** The SDK schedules its work with JobScheduler, so it stays off where that is missing. */
    public static boolean isSdkDisabled() {
        return !SendUtils.isJobSchedulerSupported();
    }
}
