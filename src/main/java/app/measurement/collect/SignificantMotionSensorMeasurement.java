package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.SignificantMotionMeasurementResult;

public class SignificantMotionSensorMeasurement extends SignificantMotionMeasurement2 {

  @Override
  public int getSensorType() {
    return Sensor.TYPE_SIGNIFICANT_MOTION;
  }

  @Override
  public int getTimeRequired() {
    // Two seconds, in milliseconds.
    return 2 * 1000;
  }

  /**
   * Creates the shared result on first use. Every call resets its detection duration to 2000 ms,
   * the same span as getTimeRequired.
   */
  @Override
  public TimedCallback getCallback() {
    if (SignificantMotionMeasurementResult.instance == null) {
      SignificantMotionMeasurementResult.instance = new SignificantMotionMeasurementResult();
    }
    SignificantMotionMeasurementResult result =
        SignificantMotionMeasurementResult.instance;
    result.detectionDuration = 2000L;
    return result;
  }

  @Override
  public MeasurementManager.MeasurementClass getType() {
    return MeasurementManager.MeasurementClass.SIGNIFICANT_MOTION;
  }
}
