package app.map;

import app.model.SpeedTestResult;

/**
 * Callback interface for a speed test result to trigger an action when the data is ready.
 */
public interface PerformanceCallback {

    /**
     * Receives the result once it is ready.
     */
    void onPerformance(SpeedTestResult result);

}
