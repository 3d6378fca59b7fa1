package sdk.data.collection.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

import app.sdk.helpers.AppContextHolder;

/**
 * Small helpers of the upload and scheduling code: the send gate, app facts, files.
 */
public class SendUtils {

    /** Sets the SDK's context from a service started before the SDK was. */
    public static void ensureInitialised(Context context) {
        if (AppContextHolder.appContext == null) {
            AppContextHolder.appContext = context.getApplicationContext();
        }
    }

    /** Nothing is sent while data collection is off. */
    public static boolean isDisabled() {
        return AppContextHolder.appContext == null || !AppContextHolder.appContext
                .getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false);
    }

    public static boolean isJobSchedulerSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }

    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return System.currentTimeMillis();
        }
    }

    /** With no send on record, the first send counts from the install. */
    public static long computeFirstSendTime(Context context) {
        return getInstallTime(context);
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** A number's int value; anything else is 0. */
    public static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** Writes the text to the app's files directory; false if that fails. */
    public static boolean writeFile(Context context, String name, String text) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }
}
