/*
 * The mirror of the background trigger: it matches only while the app visibility repository
 * reports the app in the foreground.
 */
package app.trigger

import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

internal class AppForegroundTrigger(
    private val dataSource: AppVisibilityDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        return dataSource.appVisibilityRepository.isForeground
    }

    override val triggerType: TriggerType
        get() = TriggerType.APP_FOREGROUND
}
