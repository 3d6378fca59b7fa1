/*
 * Listens to the step detector sensor for 2000 ms through SensorEventMeasurement and feeds the
 * events to a StepOccurredMeasurementResult. That result is kept in the result class's static
 * instance field, created on the first getCallback call and reused afterwards, so every step
 * measurement shares it.
 */
package app.measurement.collect;

import android.hardware.Sensor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.StepOccurredMeasurementResult;

import app.measurement.contracts.ResultMeasurement;

public class StepOccurredMeasurement extends SensorEventMeasurement implements ResultMeasurement {
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.STEP_OCCURRED;
    }

    @Override
    public int getTimeRequired() {
        return 2000;
    }

    @Override
    public TimedCallback getCallback() {
        if(StepOccurredMeasurementResult.instance == null) {
            StepOccurredMeasurementResult.instance = new StepOccurredMeasurementResult();
        }
        return StepOccurredMeasurementResult.instance;
    }

    @Override
    public int getSensorType() {
        return Sensor.TYPE_STEP_DETECTOR;
    }
}
