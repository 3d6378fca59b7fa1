/*
 * Matches on cellular connectivity by comparing the network state repository's transport state
 * with CONNECTED or DISCONNECTED, whichever the configured type selects.
 */
package app.trigger

import app.datasource.CellularConnectedDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.CellularConnectedTriggerType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.model.TransportState

internal class CellularConnectedTrigger(
    private val cellularConnectedTriggerType: CellularConnectedTriggerType,
    private val dataSource: CellularConnectedDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        return when {
            cellularConnectedTriggerType == CellularConnectedTriggerType.CONNECTED -> {
                dataSource.networkStateRepository.transportState() == TransportState.CONNECTED
            }

            else -> {
                dataSource.networkStateRepository.transportState() == TransportState.DISCONNECTED
            }
        }
    }

    override val triggerType: TriggerType = cellularConnectedTriggerType.triggerType
}
