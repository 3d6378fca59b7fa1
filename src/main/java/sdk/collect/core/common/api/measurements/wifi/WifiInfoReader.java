package sdk.collect.core.common.api.measurements.wifi;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.device.DeviceState;

/**
 * The wifi's DHCP lease.
 */
public class WifiInfoReader {
    public final WifiManager wifiManager;
    public final DeviceState deviceState;

    public WifiInfoReader(WifiManager wifiManager, DeviceState deviceState) {
        this.wifiManager = wifiManager;
        this.deviceState = deviceState;
    }

    public DhcpInfo getDhcpInfo() {
        return wifiManager == null ? null : wifiManager.getDhcpInfo();
    }
}
