/*
 * Matches when wifi is enabled for the ON type and disabled for any other. The state is read
 * through the data source's wifiStatusRepository on each matches call.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.data.trigger.WifiOnOffTriggerType
import app.datasource.WifiOnOffDataSource
import app.trigger2.Trigger

class WifiOnOffTrigger(
    val wifiOnTriggerType: WifiOnOffTriggerType,
    val dataSource: WifiOnOffDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerType = wifiOnTriggerType.triggerType

    override fun matches() =
        if (wifiOnTriggerType === WifiOnOffTriggerType.ON) dataSource.wifiStatusRepository.isWifiEnabled()
        else !dataSource.wifiStatusRepository.isWifiEnabled()
}
