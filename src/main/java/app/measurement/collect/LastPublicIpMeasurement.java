/*
 * Builds a LastPublicIpMeasurementResult each time perform runs, from the ip_collection_enabled
 * setting and the shared PrefStore. retrieveResult notifies finish listeners and returns that
 * result, or null if perform has not run.
 */
package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.LastPublicIpMeasurementResult;

import app.config.ConfigHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;
import app.util.PrefStore;

public class LastPublicIpMeasurement extends FinishListenerBase implements ResultMeasurement {

    public LastPublicIpMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.LAST_PUBLIC_IP;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {

        // IP collection defaults to on: true is passed as the fallback. The flag then goes into
        // the result together with the preference store.
        boolean collectIp = ConfigHolder.getInstance().config.settings.optBoolean(
                "ip_collection_enabled",
                true);

        PrefStore source = PrefStore.Holder.INSTANCE;

        result = new LastPublicIpMeasurementResult(collectIp, source);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }
}
