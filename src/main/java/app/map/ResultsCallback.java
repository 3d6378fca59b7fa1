package app.map;

import app.model.SpeedTestResult;

import java.util.List;

/**
 * Callback interface for speed test results to trigger an action when the data is ready.
 */
public interface ResultsCallback {

    /**
     * Receives the results once the data is ready.
     */
    void onResults(List<? extends SpeedTestResult> results);

}
