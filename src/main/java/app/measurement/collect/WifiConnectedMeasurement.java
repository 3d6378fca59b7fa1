package app.measurement.collect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltatia.datacollection.measurements.base.WifiConnectedMeasurementResult;
import com.raltatia.datacollection.measurements.MeasurementManager;

import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.helpers.AppContextHolder;
import app.sdk.results.MeasurementResult;

/**
 * The active network's connection type (ConnectivityManager.TYPE_*; 1 is wifi).
 */
public class WifiConnectedMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient WifiConnectedMeasurementResult result;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.WIFI_CONNECTED;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        ConnectivityManager manager = (ConnectivityManager) AppContextHolder.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        result = new WifiConnectedMeasurementResult();
        // No connected network keeps the type -1.
        result.setConnectionType(info != null && info.isConnected() ? info.getType() : -1);
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return result;
    }
}
