package app.measurement.collect;

import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measure.phone.ContinuousMonitor;
import app.measure.phone.SignalStrengthMonitor;
import app.sdk.results.MeasurementResult;

/**
 * Reads what SignalStrengthMonitor last reported for each SIM (through SignalStrengthHandler).
 */
public class SignalStrengthMeasurement extends PerSimMonitorMeasurement {

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SIGNAL_STRENGTH;
    }

    @Override
    protected ContinuousMonitor monitor() {
        return SignalStrengthMonitor.InstanceHolder.instance;
    }

    @Override
    protected MeasurementResult fetchResult(TelephonyManager manager) {
        return SignalStrengthHandler.fetchResult(manager);
    }
}
