package app.trigger2

import app.core.sdk.data.trigger.TriggerDataSource
import com.raltatia.sdk.data.trigger.TriggerType

/**
 * Base for a condition that gates a task; each instance reads its state through the given data
 * source.
 */
abstract class Trigger(
    val triggerDataSource: TriggerDataSource
) {

    // Identifies a trigger by the hash of its type name
    fun typeHash() = triggerType.name.hashCode().toLong()

    abstract val triggerType: TriggerType

    abstract fun matches(): Boolean
}
