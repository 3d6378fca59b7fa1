/*
 * Wraps a significant-motion sensor measurement that exists only from API 18, passing both work
 * and time estimates to one shared delegate. Below API 18, perform does nothing and the required
 * time is zero.
 */
package app.measurement.collect;

import android.os.Build;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;

/**
 * @see android.hardware.Sensor#TYPE_SIGNIFICANT_MOTION
 */
public class SignificantMotionMeasurement extends FinishListenerBase implements ResultMeasurement {
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SIGNIFICANT_MOTION;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        SdkEnvironment.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // The static delegate is shared by all instances and created by whichever of perform
            // or getTimeRequired runs first.
            if (delegate == null) {
                delegate = new SignificantMotionSensorMeasurement();
            }

            delegate.perform(instruction);
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Signals finish and returns no result of its own.
        notifyFinished();
        return null;
    }

    public static SignificantMotionSensorMeasurement delegate;

    @Override
    public int getTimeRequired() {
        SdkEnvironment.getInstance();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (delegate == null) {
                delegate = new SignificantMotionSensorMeasurement();
            }

            return delegate.getTimeRequired();
        }

        return 0;
    }
}
