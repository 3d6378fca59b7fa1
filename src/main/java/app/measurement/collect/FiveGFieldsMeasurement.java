package app.measurement.collect;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.base.FiveGMeasurementResult;
import com.raltatia.datacollection.measurements.base.ServiceStateMeasurementResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * The experimental 5G field.
 */
public class FiveGFieldsMeasurement extends FinishListenerBase implements ResultMeasurement {
    public static final Pattern NR_STATE = Pattern.compile("nrState=(\\w+)");
    public transient FiveGMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.FIVE_G_FIELDS;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        // The experimental field is the 5G (NR) state the service state reports, read when stored.
        result = new FiveGMeasurementResult(() -> {
            ServiceStateMeasurementResult serviceState = SignalStateHandler.fetchResult(
                    (TelephonyManager) AppContextHolder.appContext.getSystemService(Context.TELEPHONY_SERVICE));
            Matcher matcher = NR_STATE.matcher(serviceState == null || serviceState.serviceState == null
                    ? "" : serviceState.serviceState.toString());
            return matcher.find() ? matcher.group(1) : null;
        });
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
