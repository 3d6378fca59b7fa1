/*
 * Exposes telephony display info through a shared static TelephonyDisplayInfoMeasurementResult and
 * declares DisplayInfoMonitor as its required listener. perform only starts the monitor singleton.
 * retrieveResult signals completion and returns the static result object, creating an empty one on
 * first use.
 */
package app.measurement.collect;

import android.os.Build;

import app.sdk.results.MeasurementResult;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ListenerProvider;
import app.measurement.contracts.ResultMeasurement;
import app.measure.phone.ContinuousMonitor;
import app.measure.phone.DisplayInfoMonitor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.TelephonyDisplayInfoMeasurementResult;

import java.util.HashSet;
import java.util.Set;

public class TelephonyDisplayInfoMeasurement extends FinishListenerBase implements ResultMeasurement,
        ListenerProvider {

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.TELEPHONY_DISPLAY_INFO;
    }

    @Override
    public Set<ContinuousMonitor> getRequiredListeners() {
        HashSet<ContinuousMonitor> monitors = new HashSet<>();
        monitors.add(DisplayInfoMonitor.InstanceHolder.instance);
        return monitors;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // Below API 30 the monitor is not started, so the result is whatever the static field
        // already holds, or a new empty object.
        if (Build.VERSION.SDK_INT >= 30) {
            DisplayInfoMonitor displayInfoMonitor = DisplayInfoMonitor.InstanceHolder.instance;
            displayInfoMonitor.start();
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        // Each call returns the same object until something else replaces the static field.
        if (TelephonyDisplayInfoMeasurementResult.instance == null) {
            TelephonyDisplayInfoMeasurementResult.instance = new TelephonyDisplayInfoMeasurementResult();
        }
        return TelephonyDisplayInfoMeasurementResult.instance;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }


}
