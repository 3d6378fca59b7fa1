package receiver.registration

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import app.di.ServiceLocator
import app.trigger.BaseTriggerDataSource
import com.raltatia.sdk.data.receiver.ReceiverType
import sdk.core.internal.platform.receiver.BroadcastReceiverFactory
import sdk.core.internal.platform.receiver.IntentFilterReceiver

/** The dynamic receiver of each receiver type: it tells the type's trigger data sources that their state changed. */
class TriggerReceiverFactory(private val serviceLocator: ServiceLocator) : BroadcastReceiverFactory {

    @Suppress("DEPRECATION")
    override fun create(type: ReceiverType): BroadcastReceiver = with(serviceLocator) {
        when (type) {
            ReceiverType.WIFI_STATE -> TriggerReceiver(
                listOf(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.NETWORK_STATE_CHANGED_ACTION),
                wifiOnOffTriggerDataSource, wifiConnectedDataSource
            )
            ReceiverType.CELLULAR_STATE -> TriggerReceiver(
                listOf(ConnectivityManager.CONNECTIVITY_ACTION),
                cellularConnectedStateTriggerDataSource, networkGenerationDataSource
            )
            ReceiverType.POWER_STATE -> TriggerReceiver(
                listOf(Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED), powerStateDataSource
            )
            ReceiverType.DEVICE_SHUTDOWN -> TriggerReceiver(listOf(Intent.ACTION_SHUTDOWN), deviceShutdownTriggerDataSource)
            ReceiverType.BATTERY_STATE -> TriggerReceiver(
                listOf(Intent.ACTION_BATTERY_LOW, Intent.ACTION_BATTERY_OKAY), batteryStateDataSource
            )
            ReceiverType.SCREEN_STATE -> TriggerReceiver(
                listOf(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF), screenStateDataSource
            )
            ReceiverType.CALL_STATE -> TriggerReceiver(
                listOf(TelephonyManager.ACTION_PHONE_STATE_CHANGED), callStateDataSource
            )
        }
    }

    class TriggerReceiver(
        private val actions: List<String>,
        private vararg val dataSources: BaseTriggerDataSource
    ) : BroadcastReceiver(), IntentFilterReceiver {
        override fun getIntentFilter() = IntentFilter().apply { actions.forEach { addAction(it) } }

        override fun onReceive(context: Context, intent: Intent) {
            dataSources.forEach { it.notifyListener() }
        }
    }
}
