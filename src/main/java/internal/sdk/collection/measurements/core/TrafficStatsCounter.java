package internal.sdk.collection.measurements.core;

import android.net.TrafficStats;

import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;

/**
 * Counts from TrafficStats since boot: the mobile counters, and Wi-Fi as total minus mobile.
 * TrafficStats has no drop counts.
 */
public class TrafficStatsCounter implements CounterStrategy {
    @Override
    public Long computeDelta(DataUsageMeasurementResult.NetworkType networkType,
                             DataUsageMeasurementResult.Direction direction,
                             DataUsageMeasurementResult.CounterType counterType) {
        boolean tx = direction == DataUsageMeasurementResult.Direction.TX;
        long mobile;
        long total;
        switch (counterType) {
            case BYTES:
                mobile = tx ? TrafficStats.getMobileTxBytes() : TrafficStats.getMobileRxBytes();
                total = tx ? TrafficStats.getTotalTxBytes() : TrafficStats.getTotalRxBytes();
                break;
            case PACKETS:
                mobile = tx ? TrafficStats.getMobileTxPackets() : TrafficStats.getMobileRxPackets();
                total = tx ? TrafficStats.getTotalTxPackets() : TrafficStats.getTotalRxPackets();
                break;
            default:
                return null;
        }
        if (mobile == TrafficStats.UNSUPPORTED || total == TrafficStats.UNSUPPORTED) {
            return null;
        }
        return networkType == DataUsageMeasurementResult.NetworkType.CELL ? mobile : total - mobile;
    }
}
