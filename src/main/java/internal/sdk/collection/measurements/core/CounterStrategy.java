package internal.sdk.collection.measurements.core;

import com.raltatia.datacollection.measurements.base.DataUsageMeasurementResult;

/**
 * A device-wide traffic counter: the cumulative count for a network type, direction and kind, or
 * null where the source has none.
 */
public interface CounterStrategy {
    Long computeDelta(DataUsageMeasurementResult.NetworkType networkType,
                      DataUsageMeasurementResult.Direction direction,
                      DataUsageMeasurementResult.CounterType counterType);
}
