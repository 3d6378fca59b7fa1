package app.trigger

import app.core.sdk.data.trigger.TriggerDataSource
import app.trigger2.listener.TriggerListener

abstract class BaseTriggerDataSource : TriggerDataSource {
    override var listener: TriggerListener? = null

    fun notifyListener() {
        listener?.onTriggerDataChanged(this)
    }
}
