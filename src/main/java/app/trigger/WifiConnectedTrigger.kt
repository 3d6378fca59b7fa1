/*
 * Matches when the wifi transport state from the data source equals the state that the configured
 * type names. Equality depends on the trigger type alone.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.data.trigger.WifiConnectedTriggerType
import com.raltatia.sdk.domain.model.TransportState
import app.datasource.WifiConnectedDataSource
import app.trigger2.Trigger

class WifiConnectedTrigger(
    val wifiConnectedTriggerType: WifiConnectedTriggerType,
    val dataSource: WifiConnectedDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerType = wifiConnectedTriggerType.triggerType

    /**
     * A transport state that is neither CONNECTED nor DISCONNECTED matches neither type.
     */
    override fun matches() =
        if (wifiConnectedTriggerType === WifiConnectedTriggerType.CONNECTED)
            dataSource.getTransportState() == TransportState.CONNECTED
        else
            dataSource.getTransportState() == TransportState.DISCONNECTED

    /**
     * Requires the exact class and ignores dataSource, so two triggers with the same type but
     * different data sources are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (WifiConnectedTrigger::class.java != other?.javaClass) return false

        other as WifiConnectedTrigger

        if (wifiConnectedTriggerType != other.wifiConnectedTriggerType) return false
        if (triggerType != other.triggerType) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal triggers get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = wifiConnectedTriggerType.hashCode()
        result = 31 * result + triggerType.hashCode()
        return result
    }
}
