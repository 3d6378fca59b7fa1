package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;

/**
 * Whether a recent location is known; the result decides HAS_/LACKS_RECENT_LOCATION when asked.
 */
public class RecentLocationMeasurement extends FinishListenerBase implements ResultMeasurement {
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CHECK_HAS_RECENT_LOCATION;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return new EventResult();
    }
}
