package app.measurement.collect;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.raltatia.datacollection.measurements.base.WifiOnOffMeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * Whether wifi is switched on, in the shared wifi on/off result.
 */
public class WifiOnOffMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient WifiOnOffMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.WIFI_ON_OFF;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        WifiManager wifiManager = (WifiManager) AppContextHolder.appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        result = WifiOnOffMeasurementResult.getInstance();
        result.setWifiOn(wifiManager != null && wifiManager.isWifiEnabled());
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
