package app.measurement.collect;

import com.raltatia.datacollection.measurements.base.NetworkCapabilitiesMeasurementResult;

import internal.sdk.common.current.core.data.sources.network.NetworkCapabilitySource;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * The active network's capabilities and transports, read when the result is stored.
 */
public class NetworkCapabilitiesMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient NetworkCapabilitiesMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.NETWORK_CAPABILITIES;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = new NetworkCapabilitiesMeasurementResult();
        result.capabilitySource = new NetworkCapabilitySource(AppContextHolder.appContext);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
