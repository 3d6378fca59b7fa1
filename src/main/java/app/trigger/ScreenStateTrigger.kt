/*
 * Matches when the data source's screen-on reading agrees with the configured type, checked afresh
 * on each matches call.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.ScreenStateTriggerType
import com.raltatia.sdk.data.trigger.TriggerType
import app.datasource.ScreenStateDataSource
import app.trigger2.Trigger

class ScreenStateTrigger(
    val screenStateTriggerType: ScreenStateTriggerType,
    val dataSource: ScreenStateDataSource
) : Trigger(dataSource) {

    override val triggerType: TriggerType = screenStateTriggerType.triggerType

    /**
     * Only SCREEN_ON requires the screen on; every other type requires it off.
     */
    override fun matches() =
        if (screenStateTriggerType === ScreenStateTriggerType.SCREEN_ON) dataSource.isScreenOn()
        else !dataSource.isScreenOn()
}
