/*
 * Matches when the app visibility repository reports either the started or the stopped flag, so
 * one trigger covers both states.
 */
package app.trigger

import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

internal class AppLifecycleTrigger(
    private val dataSource: AppVisibilityDataSource
) : Trigger(dataSource) {

    override fun matches(): Boolean {
        return dataSource.appVisibilityRepository.run { isStarted || isStopped }
    }

    override val triggerType: TriggerType
        get() = TriggerType.APP_LIFECYCLE
}
