package task.execution

import app.trigger2.Trigger

/** A configured unit of work: its jobs run when all of its triggers match. */
data class Task(
    val id: Long,
    val name: String,
    val triggers: List<Trigger> = emptyList()
) {
    val loggingPrefix: String get() = "[$name:$id]"
}
