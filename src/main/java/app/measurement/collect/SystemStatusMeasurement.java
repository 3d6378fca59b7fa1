/*
 * Takes a snapshot of this app's power, foreground and app-standby state and stores it in a
 * SystemStatusMeasurementResult. perform reads PowerManager, ActivityManager and, from API 22,
 * UsageStatsManager. Each field is filled only when its service exists and the API level supports
 * the call; otherwise it is left null. retrieveResult signals completion and returns whatever
 * perform last stored.
 */
package app.measurement.collect;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.PowerManager;

import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.SystemStatusMeasurementResult;

import java.util.List;

public class SystemStatusMeasurement extends FinishListenerBase implements ResultMeasurement {

    public SystemStatusMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SYSTEM_STATUS;
    }

    @SuppressLint("NewApi")
    @Override
    public void perform(MeasurementInstruction instruction) {
        Context context = AppContextHolder.appContext;
        // Without an application context no new result is made, so retrieveResult returns the
        // previous run's result or null.
        if (context == null) {
            return;
        }
        result = new SystemStatusMeasurementResult();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        SdkEnvironment env = SdkEnvironment.getInstance();
        UsageStatsManager usageStatsManager = null;
        if (env.apiLevel() >= 22) {
            usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        String packageName = context.getPackageName();
        // Null means unknown: idle mode needs API 23, power-save mode needs API 21, and both need
        // a PowerManager.
        result.isDeviceIdle = powerManager != null && env.apiLevel() >= 23 ?
                powerManager.isDeviceIdleMode() : null;
        result.isPowerSaveMode = powerManager != null && env.apiLevel() >= 21 ?
                powerManager.isPowerSaveMode() : null;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager != null ?
                activityManager.getRunningAppProcesses() : null;
        // Stays null when no process list is available. It becomes false once a list is read, and
        // true only if a process named after this package has foreground importance.
        Boolean foreground = null;
        if (runningAppProcesses != null) {
            foreground = false;
            for(ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                // Find if application's process is in foreground
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                && info.processName.equals(packageName)) {
                    foreground = true;
                    break;
                }
            }
        }
        result.foregroundAppProcess = foreground;

        // App-inactive needs API 23 and standby bucket needs API 28, and each needs a
        // UsageStatsManager, which is fetched only from API 22.
        result.isAppInactive = usageStatsManager != null && env.apiLevel() >= 23 ?
                usageStatsManager.isAppInactive(packageName) : null;
        result.appStandbyBucket = usageStatsManager != null && env.apiLevel() >= 28 ?
                usageStatsManager.getAppStandbyBucket() : null;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
