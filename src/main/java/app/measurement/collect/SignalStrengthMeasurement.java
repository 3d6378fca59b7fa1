package app.measurement.collect;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.measure.phone.ContinuousMonitor;
import app.measure.phone.SignalStrengthMonitor;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import app.telephony.Task;

/**
 * Reads what SignalStrengthMonitor last reported for each SIM (through SignalStrengthHandler); the monitor must run while the
 * measurement is wanted.
 */
public class SignalStrengthMeasurement extends FinishListenerBase implements ResultMeasurement, TelephonyMeasurement, ListenerProvider {
    public transient Map<TelephonyManager, MeasurementResult> resultsByTelephony = new HashMap<>();

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SIGNAL_STRENGTH;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        return Collections.singleton(SignalStrengthMonitor.InstanceHolder.instance);
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Map<TelephonyManager, MeasurementResult> results = new HashMap<>();
        for (TelephonyManager manager : Task.INSTANCE.getTelephonyManagers(AppContextHolder.appContext)) {
            results.put(manager, SignalStrengthHandler.fetchResult(manager));
        }
        resultsByTelephony = results;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephony() {
        notifyFinished();
        return resultsByTelephony;
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return SignalStrengthHandler.fetchResult(Task.INSTANCE.getDefaultTelephonyManager(AppContextHolder.appContext));
    }
}
