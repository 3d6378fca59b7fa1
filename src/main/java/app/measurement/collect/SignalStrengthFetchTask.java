/*
 * A task that records one signal-strength reading into a shared result. It stores the network type
 * fetched for the manager, the reading itself and the current time. It returns null because its
 * only effect is on the result.
 */
package app.measurement.collect;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import java.util.concurrent.Callable;

public class SignalStrengthFetchTask implements Callable<Object> {
    public final SignalStrengthMeasurementResult result;
    public final TelephonyManager manager;
    public final SignalStrength strength;

    public SignalStrengthFetchTask(
            SignalStrengthMeasurementResult result, TelephonyManager manager, SignalStrength strength) {
        this.result = result;
        this.manager = manager;
        this.strength = strength;
    }

    @Override
    public Object call() {
        result.networkType = result.strengthHelper.fetch(manager);
        result.signalStrength = strength;
        result.timestamp = System.currentTimeMillis();
        return null;
    }
}
