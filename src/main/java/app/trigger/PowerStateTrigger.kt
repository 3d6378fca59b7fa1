/*
 * Matches when the data source's power-connected reading agrees with the configured type, checked
 * afresh on each matches call.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.PowerStateTriggerType
import com.raltatia.sdk.data.trigger.TriggerType
import app.datasource.PowerStateDataSource
import app.trigger2.Trigger

class PowerStateTrigger(
    val powerConnectedTriggerType: PowerStateTriggerType,
    val dataSource: PowerStateDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerType = powerConnectedTriggerType.triggerType

    /**
     * Only CONNECTED requires power; every other type takes the else branch and requires it
     * disconnected.
     */
    override fun matches() =
        if (powerConnectedTriggerType === PowerStateTriggerType.CONNECTED) dataSource.isPowerConnected()
        else !dataSource.isPowerConnected()
}
