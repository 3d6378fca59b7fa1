/*
 * Supplies call parameter results and declares the signal-strength monitor as required.
 * getRequiredListeners asks for the SignalStrengthMonitor singleton. perform stores whatever
 * CallParametersMeasurementResult.getInstance returns and measures nothing itself. retrieveResult
 * signals completion and returns that stored object.
 */
package app.measurement.collect;

import app.sdk.results.MeasurementResult;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measure.phone.ContinuousMonitor;
import app.measure.phone.SignalStrengthMonitor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.CallParametersMeasurementResult;

import java.util.HashSet;
import java.util.Set;

public class CallParametersMeasurement extends FinishListenerBase
        implements ResultMeasurement, ListenerProvider {

    public CallParametersMeasurementResult result;
    
    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CALL_PARAMETERS;
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        // Builds a fresh set on each call, holding exactly one monitor.
        HashSet<ContinuousMonitor> monitors = new HashSet<>();
        monitors.add(SignalStrengthMonitor.InstanceHolder.instance);
        return monitors;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        result = CallParametersMeasurementResult.getInstance();
    }

    @Override
    public MeasurementResult retrieveResult() {
        // Before perform has run, result is null and null is returned, though completion is still
        // signalled.
        notifyFinished();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

}
