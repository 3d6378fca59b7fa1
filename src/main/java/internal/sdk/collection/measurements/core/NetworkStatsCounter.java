package internal.sdk.collection.measurements.core;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;

import app.sdk.helpers.AppContextHolder;

/**
 * Counts from NetworkStatsManager's device summary since the epoch (API 24+). It has no drop
 * counts, and gives null where the summary can't be read (no usage-stats access).
 */
@TargetApi(24)
public class NetworkStatsCounter implements CounterStrategy {
    @Override
    public Long computeDelta(DataUsageMeasurementResult.NetworkType networkType,
                             DataUsageMeasurementResult.Direction direction,
                             DataUsageMeasurementResult.CounterType counterType) {
        if (counterType == DataUsageMeasurementResult.CounterType.DROPPED) {
            return null;
        }
        try {
            NetworkStatsManager manager = (NetworkStatsManager) AppContextHolder.appContext
                    .getSystemService(Context.NETWORK_STATS_SERVICE);
            int type = networkType == DataUsageMeasurementResult.NetworkType.CELL
                    ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
            NetworkStats.Bucket bucket = manager.querySummaryForDevice(type, null, 0, System.currentTimeMillis());
            boolean tx = direction == DataUsageMeasurementResult.Direction.TX;
            if (counterType == DataUsageMeasurementResult.CounterType.BYTES) {
                return tx ? bucket.getTxBytes() : bucket.getRxBytes();
            }
            return tx ? bucket.getTxPackets() : bucket.getRxPackets();
        } catch (Exception e) {
            return null;
        }
    }
}
