package app.measurement.collect;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measure.phone.ContinuousMonitor;
import app.measure.phone.ServiceStateMonitor;
import app.sdk.results.MeasurementResult;

/**
 * Reads what ServiceStateMonitor last reported for each SIM (through SignalStateHandler).
 */
public class ServiceStateMeasurement extends PerSimMonitorMeasurement {

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SERVICE_STATE;
    }

    @Override
    protected ContinuousMonitor monitor() {
        return ServiceStateMonitor.InstanceHolder.instance;
    }

    @Override
    protected MeasurementResult fetchResult(TelephonyManager manager) {
        return SignalStateHandler.fetchResult(manager);
    }
}
