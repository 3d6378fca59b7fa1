package app.measurement.collect;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.measure.phone.ContinuousMonitor;
import app.measure.phone.ServiceStateMonitor;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import app.telephony.Task;

/**
 * Reads what ServiceStateMonitor last reported for each SIM (through SignalStateHandler); the monitor must run while the
 * measurement is wanted.
 */
public class ServiceStateMeasurement extends FinishListenerBase implements ResultMeasurement, TelephonyMeasurement, ListenerProvider {
    public transient Map<TelephonyManager, MeasurementResult> resultsByTelephony = new HashMap<>();

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SERVICE_STATE;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        return Collections.singleton(ServiceStateMonitor.InstanceHolder.instance);
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Map<TelephonyManager, MeasurementResult> results = new HashMap<>();
        for (TelephonyManager manager : Task.INSTANCE.getTelephonyManagers(AppContextHolder.appContext)) {
            results.put(manager, SignalStateHandler.fetchResult(manager));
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
        return SignalStateHandler.fetchResult(Task.INSTANCE.getDefaultTelephonyManager(AppContextHolder.appContext));
    }
}
