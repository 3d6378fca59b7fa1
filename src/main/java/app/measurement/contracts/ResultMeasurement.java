/*
 * A measurement whose single result can be read back after it runs.
 */
package app.measurement.contracts;

import app.sdk.results.MeasurementResult;

public interface ResultMeasurement extends Measurement {
    MeasurementResult retrieveResult();
}
