/*
 * Produces an IntensiveDataTransferResult that carries no data of its own; its value is worked out
 * when its schedule events are read. perform and retrieveResult both go through the synchronized
 * lazy getResult, so the same object is returned whether or not perform ran. retrieveResult
 * notifies finish listeners first.
 */
package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

public class IntensiveDataTransferMeasurement extends FinishListenerBase implements ResultMeasurement {

    public IntensiveDataTransferResult result;

    public final synchronized IntensiveDataTransferResult getResult() {
        if(result == null) {
            result = new IntensiveDataTransferResult();
        }
        return result;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CHECK_INTENSIVE_DATA_TRANSFER;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {

        result = getResult();
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return getResult();
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
