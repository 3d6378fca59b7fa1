package app.measurement.collect;

import com.raltatia.datacollection.measurements.base.PermissionMeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * The location and phone-state permission states.
 */
public class PermissionMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient PermissionMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.PERMISSION_MEASUREMENT;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // The result reads the permission states when it is stored.
        result = new PermissionMeasurementResult();
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
