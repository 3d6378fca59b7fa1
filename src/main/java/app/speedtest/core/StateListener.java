/*
 * Callback given the speed result and the state the run has just moved to.
 */
package app.speedtest.core;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

public interface StateListener {
    void onStateChanged(SpeedMeasurementResult measurement, SpeedTestState state);
}
