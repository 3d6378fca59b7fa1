/*
 * Matches only while the app visibility repository reports the app as not in the foreground,
 * reading the flag on each call.
 */
package app.trigger

import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

internal class AppBackgroundTrigger(
    private val dataSource: AppVisibilityDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        return !dataSource.appVisibilityRepository.isForeground
    }

    override val triggerType: TriggerType
        get() = TriggerType.APP_BACKGROUND
}
