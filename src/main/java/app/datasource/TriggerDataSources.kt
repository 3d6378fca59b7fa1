package app.datasource

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import android.telephony.TelephonyManager
import app.networkstate.NetworkStateRepository
import app.trigger.BaseTriggerDataSource
import com.raltatia.sdk.domain.model.TransportState

/** The state sources the task SDK's triggers read; the broadcast receivers notify their listeners. */
class WifiStatusRepository(val context: Context) {
    fun isWifiEnabled(): Boolean =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
    fun getTransportState(): TransportState = NetworkStateRepository.transportState(context, NetworkCapabilities.TRANSPORT_WIFI)
}

class WifiOnOffDataSource(val wifiStatusRepository: WifiStatusRepository) : BaseTriggerDataSource()

class WifiConnectedDataSource(val context: Context) : BaseTriggerDataSource() {
    fun getTransportState(): TransportState =
        NetworkStateRepository.transportState(context, NetworkCapabilities.TRANSPORT_WIFI)
}

class CellularConnectedDataSource(val networkStateRepository: NetworkStateRepository) : BaseTriggerDataSource()

class PowerStateDataSource(val context: Context) : BaseTriggerDataSource() {
    fun isPowerConnected(): Boolean {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return (intent?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0) != 0
    }
}

class BatteryDataSource(val context: Context) : BaseTriggerDataSource()

class ScreenStateDataSource(val context: Context) : BaseTriggerDataSource() {
    fun isScreenOn(): Boolean = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive
}

class CallStateDataSource(val context: Context) : BaseTriggerDataSource() {
    val idleState = TelephonyManager.CALL_STATE_IDLE
    val currentState: Int
        get() = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).callState
}

class DeviceBootDataSource : BaseTriggerDataSource()

class DeviceShutdownDataSource : BaseTriggerDataSource()
