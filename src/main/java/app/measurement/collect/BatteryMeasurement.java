/*
 * Takes a snapshot of the battery state. perform builds a fresh BatteryMeasurementResult and fills
 * it through a DialogHost on the app context. retrieveResult then hands that result back.
 */
package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.BatteryMeasurementResult;

import app.sdk.helpers.AppContextHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.core.sdk.current.common.model.intent.DialogHost;
import app.sdk.results.MeasurementResult;

public class BatteryMeasurement extends FinishListenerBase implements ResultMeasurement {

    public BatteryMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.BATTERY;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {

        // Get current battery state
        result = new BatteryMeasurementResult();
        DialogHost host = new DialogHost(AppContextHolder.appContext);
        result.updateFromIntent(host);
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Listeners are told of the finish before the result is returned. If perform has not run
        // yet, result is still null.
        notifyFinished();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
