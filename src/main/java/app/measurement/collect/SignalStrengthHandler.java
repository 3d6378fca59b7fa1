package app.measurement.collect;

import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.SignalStrengthMeasurementResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Keeps the last signal strength the monitor reported for each TelephonyManager; each update is
 * copied in on the result's own executor.
 */
public final class SignalStrengthHandler {
    public static final Map<TelephonyManager, SignalStrengthMeasurementResult> results = new ConcurrentHashMap<>();

    private SignalStrengthHandler() {
    }

    public static SignalStrengthMeasurementResult fetchResult(TelephonyManager manager) {
        SignalStrengthMeasurementResult result = results.get(manager);
        if (result == null) {
            result = new SignalStrengthMeasurementResult();
            results.put(manager, result);
        }
        return result;
    }

    public static void handleSignalStrengthChange(SignalStrength signalStrength, TelephonyManager manager) {
        SignalStrengthMeasurementResult result = fetchResult(manager);
        synchronized (result.lock) {
            // The monitor's cleanup shuts the executor down; a later update starts a new one.
            if (result.executor == null || result.executor.isShutdown()) {
                result.executor = Executors.newSingleThreadExecutor();
            }
            result.executor.submit(new SignalStrengthFetchTask(result, manager, signalStrength));
        }
    }
}
