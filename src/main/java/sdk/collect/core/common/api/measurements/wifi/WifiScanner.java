package sdk.collect.core.common.api.measurements.wifi;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import app.device.DeviceState;
import sdk.core.common.current.environment.SdkEnvironment;

/**
 * The connected wifi: its connection info and the last scan's entry for its BSSID (scan results
 * need the location permission).
 */
public class WifiScanner {
    public final WifiManager wifiManager;
    public final DeviceState deviceState;
    public final SdkEnvironment environment;

    public WifiScanner(WifiManager wifiManager, DeviceState deviceState, SdkEnvironment environment) {
        this.wifiManager = wifiManager;
        this.deviceState = deviceState;
        this.environment = environment;
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    @SuppressLint("MissingPermission")
    public ScanResult getScanResult() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getBSSID() == null || !deviceState.hasLocationPermission()) {
            return null;
        }
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (info.getBSSID().equals(result.BSSID)) {
                    return result;
                }
            }
        }
        return null;
    }
}
