/*
 * Finds which app used the most network traffic over a short window. perform records per-uid
 * traffic totals for every running process. A Timer then fires after delayMs, takes a second
 * sample and picks the uid whose total bytes grew most. It stores that uid, its package name and
 * its before and after totals on the shared result. getTimeRequired reports delayMs plus 100 ms,
 * but retrieveResult itself does not wait, so a result read before the timer fires lacks the
 * second sample.
 */
package app.measurement.collect;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.AppDataUsageMeasurementResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.config.ConfigHolder;
import app.sdk.helpers.AppContextHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

public class DataUsageMeasurement extends FinishListenerBase implements ResultMeasurement {

    public AppDataUsageMeasurementResult result;
    /**
     * Delay in milliseconds between the two samples; getTimeRequired is derived from it.
     */
    public int delayMs;

    @Override
    public int getTimeRequired() {
        // We plan two samples of data usage, so the measurement needs to run for that long.
        return delayMs + 100;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.APP_DATA_USAGE;
    }

    /**
     * The registry's constructor: samples over the config's target_dt_delta_interval (400 ms).
     */
    public DataUsageMeasurement() {
        // A missing or non-numeric key yields the fallback value, so delayMs always ends up set.
        this(ConfigHolder.getInstance().config.settings.json.optInt("target_dt_delta_interval", 400));
    }

    /**
     * Creates the result once, holding the app context and the activity manager. Every perform
     * call reuses this object and overwrites its sample fields.
     */
    public DataUsageMeasurement(int delayMs) {
        final ActivityManager activityManager = (ActivityManager) AppContextHolder.appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        result = new AppDataUsageMeasurementResult(AppContextHolder.appContext, activityManager);

        this.delayMs = delayMs;
    }

    @Override
    public void perform(final MeasurementInstruction instruction) {
        // A null activity manager gives an empty process list. The start sample is then taken as
        // an empty map rather than skipped.
        final ActivityManager startManager = result.activityManager;
        final List<ActivityManager.RunningAppProcessInfo> startProcesses;
        if (startManager != null) {
            startProcesses = startManager.getRunningAppProcesses();
        } else {
            startProcesses = new ArrayList<>();
        }
        // getRunningAppProcesses may return null. In that case no start sample is taken, and
        // previousUidStats keeps whatever an earlier run left.
        if (startProcesses != null) {
            // Take the first sample of data usage
            result.startTime = SystemClock.elapsedRealtime();

            // A fresh map is used each run, so uids from an earlier sample do not carry over.
            result.previousUidStats = new SparseArray<Map<String, Long>>();

            for (ActivityManager.RunningAppProcessInfo startApp : startProcesses) {
                final int uid = startApp.uid;
                final Map<String, Long> trafficBytes = result.getUidTrafficTotals(uid);
                // Processes that share a uid map to one entry, because put replaces the earlier
                // lookup for the same key.
                result.previousUidStats.put(uid, trafficBytes);
            }
        }

        // The second sample runs on the Timer's background thread after delayMs, after perform has
        // already returned.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                final ActivityManager finishManager = result.activityManager;
                final List<ActivityManager.RunningAppProcessInfo> finishProcesses;
                if (finishManager != null) {
                    finishProcesses = finishManager.getRunningAppProcesses();
                } else {
                    finishProcesses = new ArrayList<>();
                }
                if (finishProcesses != null) {
                    // Take the second sample of data usage
                    result.endTime = SystemClock.elapsedRealtime();

                    result.currentUidStats = new SparseArray<Map<String, Long>>();

                    for (ActivityManager.RunningAppProcessInfo finishApp : finishProcesses) {
                        final int uid = finishApp.uid;
                        final Map<String, Long> targetTrafficBytes =
                                result.getUidTrafficTotals(uid);
                        result.currentUidStats.put(uid, targetTrafficBytes);
                    }

                    // Starting at -1 means any uid present in both samples with a growth of zero
                    // or more can win; if none qualifies, uid stays -1. For example, if uid 10050
                    // grew by 5000 bytes and uid 10060 by 1200, 10050 is chosen.
                    int maxDeltaUid = -1;
                    long maxDeltaValue = -1;

                    if (result.previousUidStats != null
                            && result.currentUidStats != null) {

                        for (int i = 0; i < result.currentUidStats.size(); i++) {
                            int key = result.currentUidStats.keyAt(i);
                            Map<String, Long> currUidStatMap = result.currentUidStats.get(key);
                            // The null default skips uids that appeared only after the first
                            // sample.
                            Map<String, Long> prevUidStatMap = result.previousUidStats.get(key, null);

                            if (prevUidStatMap != null
                                    && currUidStatMap != null) {
                                // Bytes this uid gained between the two samples.
                                long deltaBytes = result.getTotalBytes(currUidStatMap)
                                        .subtract(result.getTotalBytes(prevUidStatMap)).longValue();
                                // We assume that the uid with the highest amount of data used
                                // is the app being watched, though another app may be using
                                // data in the background.
                                if (deltaBytes > maxDeltaValue) {
                                    // Strict greater-than keeps the first uid on ties, and
                                    // SparseArray keys are visited in ascending order.
                                    maxDeltaUid = key;
                                    maxDeltaValue = deltaBytes;
                                }
                            }
                        }
                    }
                    result.uid = maxDeltaUid;
                    // This runs even when no uid was chosen; the lookup is then made for -1.
                    result.packageName = result.context.getPackageManager().getNameForUid(
                            result.uid);

                    if (result.currentUidStats != null) {
                        // Takes the chosen uid's maps from both samples, so the result holds the
                        // before and after totals for that app.
                        result.currentTotals = result.currentUidStats.get(result.uid);
                    }

                    if (result.previousUidStats != null) {
                        result.previousTotals = result.previousUidStats.get(result.uid, null);
                    }
                }
            }
        }, delayMs);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
