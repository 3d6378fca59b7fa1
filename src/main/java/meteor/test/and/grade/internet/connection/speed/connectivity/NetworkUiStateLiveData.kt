package meteor.test.and.grade.internet.connection.speed.connectivity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.connection.ConnectionSnapshot
import meteor.test.and.grade.internet.connection.speed.models.NetworkConnectionType

/**
 * The connection the device is on, for the speed-test tab's label; while observed it follows the
 * connectivity broadcasts.
 */
class NetworkUiStateLiveData(
    private val context: Context,
    private val telephonyManager: TelephonyManager?,
    private val connectivityManager: ConnectivityManager?,
    private val wifiManager: WifiManager?,
    initialState: ConnectionSnapshot
) : LiveData<ConnectionSnapshot>(initialState) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            value = currentState()
        }
    }

    override fun onActive() {
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        value = currentState()
    }

    override fun onInactive() {
        context.unregisterReceiver(receiver)
    }

    @Suppress("DEPRECATION")
    fun currentState(): ConnectionSnapshot {
        val info = connectivityManager?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> ConnectionSnapshot()
            info.type == ConnectivityManager.TYPE_WIFI -> ConnectionSnapshot(NetworkConnectionType.WIFI,
                ssid = wifiManager?.connectionInfo?.ssid?.removeSurrounding("\"") ?: "")
            else -> ConnectionSnapshot(NetworkConnectionType.MOBILE,
                networkName = telephonyManager?.networkOperatorName ?: "", networkType = info.subtype)
        }
    }
}
