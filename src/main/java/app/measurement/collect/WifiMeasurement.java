/*
 * Builds a current Wi-Fi result and fills it with two source objects over the system WifiManager:
 * a WifiScanner and a WifiInfoReader. Both share the device-state singleton, and the scanner also
 * gets the SDK environment. retrieveResult notifies finish listeners and returns that result,
 * which is null if perform has not run.
 */
package app.measurement.collect;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.device.DeviceState;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.CurrentWifiMeasurementResult;
import sdk.core.common.current.environment.SdkEnvironment;
import app.sdk.results.MeasurementResult;
import sdk.collect.core.common.api.measurements.wifi.WifiInfoReader;
import sdk.collect.core.common.api.measurements.wifi.WifiScanner;

public class WifiMeasurement extends FinishListenerBase implements ResultMeasurement {
	public CurrentWifiMeasurementResult result;

	@Override
	public void perform(MeasurementInstruction instruction) {
		// The WifiManager is looked up through the application context.
		Context appContext = app.sdk.helpers.AppContextHolder.appContext.getApplicationContext();
		WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

		result = new CurrentWifiMeasurementResult();
		WifiScanner wifiScanner = new WifiScanner(
				wifiManager, DeviceState.Holder.INSTANCE, SdkEnvironment.getInstance());
		WifiInfoReader wifiInfoReader = new WifiInfoReader(wifiManager, DeviceState.Holder.INSTANCE);
		result.wifiInfoSource = wifiScanner;
		result.dhcpSource = wifiInfoReader;
	}

	@Override
	public MeasurementResult retrieveResult() {
		notifyFinished();
		return result;
	}

	@Override
	public MeasurementManager.MeasurementClass getType() {
		return MeasurementManager.MeasurementClass.CURRENT_WIFI;
	}

	@Override
	public int getTimeRequired() {
		// No wait is needed, since perform only wires up the source objects.
		return 0;
	}
}
