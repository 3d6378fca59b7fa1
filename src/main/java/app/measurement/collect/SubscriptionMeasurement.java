/*
 * Builds subscription results for the default telephony manager and for each telephony manager on
 * the device, on API 22 (Lollipop MR1) and up. The per-manager results live in a static map that
 * all instances share and that each perform clears first. retrieveResult returns the default
 * manager's result and getResultsByTelephony returns the map; both notify finish listeners first.
 * Below API 22 perform changes nothing, so results from earlier runs remain, or null and an empty
 * map if there were none.
 */
package app.measurement.collect;

import android.os.Build;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.SubscriptionMeasurementResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.sdk.helpers.AppContextHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.measurement.contracts.TelephonyMeasurement;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import app.telephony.Task;

public class SubscriptionMeasurement extends FinishListenerBase implements ResultMeasurement,
        TelephonyMeasurement {

    public transient SubscriptionMeasurementResult result;

    /**
     * Static, so each perform replaces what every instance sees. getResultsByTelephony returns
     * this map itself.
     */
    public static final Map<TelephonyManager, MeasurementResult> subscriptionResults = new HashMap<>();

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.SUBSCRIPTION;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getResultsByTelephony() {
        // Both result getters notify listeners, so calling both reports the finish twice.
        notifyFinished();
        return subscriptionResults;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {

        Task source = Task.INSTANCE;

        // Only grab all subscriptions for Lollipop MR1 and above
        SdkEnvironment.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            // Cleared before refilling, so managers missing from this run leave no old entries
            // behind.
            subscriptionResults.clear();

            List<TelephonyManager> telephonyList = source.getTelephonyManagers(AppContextHolder.appContext);
            TelephonyManager activeManager = source
                    .getDefaultTelephonyManager(AppContextHolder.appContext);
            // The default manager gets its own result, kept apart from the map entries, even when
            // that manager also appears in the list.
            result = new SubscriptionMeasurementResult(source, activeManager);

            for(TelephonyManager telephony : telephonyList) {
                SubscriptionMeasurementResult _result = new SubscriptionMeasurementResult(source, telephony);
                subscriptionResults.put(telephony, _result);
            }
        }

    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return this.result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

}
