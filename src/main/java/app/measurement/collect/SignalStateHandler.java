package app.measurement.collect;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the last service state the monitor reported for each TelephonyManager.
 */
public final class SignalStateHandler {
    public static final Map<TelephonyManager, ServiceStateMeasurementResult> results = new ConcurrentHashMap<>();

    private SignalStateHandler() {
    }

    public static ServiceStateMeasurementResult fetchResult(TelephonyManager manager) {
        ServiceStateMeasurementResult result = results.get(manager);
        if (result == null) {
            result = new ServiceStateMeasurementResult();
            results.put(manager, result);
        }
        return result;
    }

    public static void handleServiceStateChange(ServiceState serviceState, TelephonyManager manager) {
        ServiceStateMeasurementResult result = fetchResult(manager);
        result.serviceState = serviceState;
        result.updateTime = System.currentTimeMillis();
    }
}
