package app.measurement.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccManager;

import com.raltatia.datacollection.measurements.base.EsimMeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * Whether the device has an enabled eSIM, its OS version and the default eUICC card id.
 */
@SuppressLint({"NewApi", "MissingPermission"})
public class EsimStatusMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient EsimMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.ESIM_STATUS;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Context context = AppContextHolder.appContext;
        result = new EsimMeasurementResult();
        if (Build.VERSION.SDK_INT >= 28) {
            EuiccManager euiccManager = (EuiccManager) context.getSystemService(Context.EUICC_SERVICE);
            result.esimEnabled = euiccManager != null && euiccManager.isEnabled();
            result.esimOsVersion = result.esimEnabled && euiccManager.getEuiccInfo() != null ? euiccManager.getEuiccInfo().getOsVersion() : null;
        }
        if (Build.VERSION.SDK_INT >= 29) {
            result.defaultEuiccCardId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getCardIdForDefaultEuicc();
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
