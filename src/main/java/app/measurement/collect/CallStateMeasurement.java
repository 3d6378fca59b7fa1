/*
 * Reads the call state of every telephony manager that Task.INSTANCE supplies and records whether
 * any one of them is busy. perform and retrieveResult share one lazily created
 * CallInOutMeasurementResult through getResult. A retrieve before any perform therefore returns a
 * result object rather than null.
 */
package app.measurement.collect;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;

import java.util.List;

import app.sdk.helpers.AppContextHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;
import app.telephony.Task;

/**
 * Checks whether any of the device's telephony managers is ringing or off hook.
 */
public class CallStateMeasurement extends FinishListenerBase implements ResultMeasurement {

    public CallInOutMeasurementResult result;

    /**
     * Synchronized so that concurrent callers create at most one result object.
     */
    public final synchronized CallInOutMeasurementResult getResult() {
        if(result == null) {
            result = new CallInOutMeasurementResult();
        }
        return result;
    }

    public transient Task telephonyHelper = Task.INSTANCE;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.CALL_IN_OUT;
    }

    @Override
    public synchronized void perform(MeasurementInstruction instruction) {
        final String _LOG = "perform() called with: " + "instruction = [" + instruction + "]";


        List<TelephonyManager> telephonyManagerList =
                telephonyHelper.getTelephonyManagers(AppContextHolder.appContext);



        // Starts false and is OR-ed with each manager's state, so one busy SIM is enough. With an
        // empty list the device counts as not on a call.
        boolean isDeviceOnCall = false;
        for(TelephonyManager manager : telephonyManagerList) {
            int callState = manager.getCallState();

            // Off hook covers a dialing or active call, and ringing covers an incoming one. An
            // idle state leaves the flag unchanged.
            isDeviceOnCall |= callState == TelephonyManager.CALL_STATE_OFFHOOK
                    || callState == TelephonyManager.CALL_STATE_RINGING;
        }

        // Writes into the shared result so that a later retrieveResult sees this value.
        CallInOutMeasurementResult result = getResult();
        result.inCall = isDeviceOnCall;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        CallInOutMeasurementResult result = getResult();
        final String _LOG = "retrieveResult() returned: " + result;


        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
