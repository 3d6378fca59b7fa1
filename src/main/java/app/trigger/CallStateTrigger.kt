/*
 * Matches on call state by comparing the data source's current state with its idle state, with the
 * comparison chosen by the configured type.
 */
package app.trigger

import app.datasource.CallStateDataSource
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.CallStateTriggerType
import com.raltatia.sdk.data.trigger.CallStateTriggerType.ON_CALL
import com.raltatia.sdk.data.trigger.TriggerType

internal class CallStateTrigger(
    private val callStateTriggerType: CallStateTriggerType,
    private val dataSource: CallStateDataSource
) : Trigger(dataSource) {

    /**
     * ON_CALL matches while the state differs from idleState, and any other type matches while
     * it equals it.
     */
    override fun matches(): Boolean {
        return when {
            callStateTriggerType == ON_CALL -> {
                dataSource.currentState != dataSource.idleState
            }

            else -> {
                dataSource.currentState == dataSource.idleState
            }
        }
    }

    /**
     * Set once at construction from the configured type, so it does not change during the
     * trigger's lifetime.
     */
    override val triggerType: TriggerType = callStateTriggerType.triggerType
}
