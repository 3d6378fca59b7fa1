package app.measurement.contracts;

import sdk.core.result.MeasurementResult;

/**
 * A measurement whose result can be read after perform.
 */
public interface ResultMeasurement extends Measurement {
    MeasurementResult retrieveResult();
}
