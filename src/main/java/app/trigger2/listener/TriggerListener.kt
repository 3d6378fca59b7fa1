package app.trigger2.listener

import app.core.sdk.data.trigger.TriggerDataSource

fun interface TriggerListener {
    fun onTriggerDataChanged(dataSource: TriggerDataSource)
}
