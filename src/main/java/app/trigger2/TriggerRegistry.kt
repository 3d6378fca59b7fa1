package app.trigger2

/** The triggers the task SDK has registered, kept across restarts (DefaultTriggerRepository). */
interface TriggerRegistry {
    fun getTriggers(): List<Trigger>
    fun addTrigger(trigger: Trigger)
    fun removeTrigger(trigger: Trigger): Int
    fun containsTrigger(trigger: Trigger): Boolean
    fun hasTriggers(): Boolean
}
