package app.trigger2

import com.raltatia.sdk.data.trigger.TriggerType

/** The triggers the task SDK has registered, kept across restarts (DefaultTriggerRepository). */
interface TriggerRegistry {
    fun getTriggers(): List<Trigger>
    fun addTrigger(trigger: Trigger)
    fun removeTrigger(trigger: Trigger): Int
    fun containsTrigger(trigger: Trigger): Boolean
    fun hasTriggers(): Boolean
    fun isInitialised(): Boolean = hasTriggers()
    /** The stored trigger of that type, if any. */
    fun getTrigger(type: TriggerType): Trigger? = getTriggers().firstOrNull { it.triggerType == type }
}
