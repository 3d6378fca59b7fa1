/*
 * A measurement whose results are keyed by the telephony manager they were taken from.
 */
package app.measurement.contracts;

import android.telephony.TelephonyManager;

import java.util.Map;

import app.sdk.results.MeasurementResult;

public interface TelephonyMeasurement extends Measurement {
    Map<TelephonyManager, MeasurementResult> getResultsByTelephony();
}
