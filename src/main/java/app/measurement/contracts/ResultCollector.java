/*
 * Receives measurement results, either one at a time or as a list.
 */
package app.measurement.contracts;

import java.util.List;

import app.sdk.results.MeasurementResult;

public interface ResultCollector {
    void onResultsAvailable(List<MeasurementResult> results);
    void onResult(MeasurementResult result);
}
