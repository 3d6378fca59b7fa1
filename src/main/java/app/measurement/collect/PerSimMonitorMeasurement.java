package app.measurement.collect;

import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.measure.phone.ContinuousMonitor;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;
import app.telephony.Task;

/**
 * Reads what a phone monitor last reported for each SIM (through its handler's fetchResult); the
 * monitor must run while the measurement is wanted.
 */
public abstract class PerSimMonitorMeasurement extends FinishListenerBase implements ResultMeasurement, TelephonyMeasurement, ListenerProvider {
    public transient Map<TelephonyManager, MeasurementResult> resultsByTelephony = new HashMap<>();

    /** The monitor whose last report this measurement reads. */
    protected abstract ContinuousMonitor monitor();

    /** What the monitor last reported for this SIM. */
    protected abstract MeasurementResult fetchResult(TelephonyManager manager);

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        return Collections.singleton(monitor());
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Map<TelephonyManager, MeasurementResult> results = new HashMap<>();
        for (TelephonyManager manager : Task.INSTANCE.getTelephonyManagers(AppContextHolder.appContext)) {
            results.put(manager, fetchResult(manager));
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
        return fetchResult(Task.INSTANCE.getDefaultTelephonyManager(AppContextHolder.appContext));
    }
}
