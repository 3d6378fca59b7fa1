package app.core.sdk.domain.config

/** The task config's cross-task delays: after a task ran, tasks wait `delay` ms while these triggers match. */
data class TaskConfig(val crossTaskDelays: List<CrossTaskDelay> = emptyList()) {
    data class CrossTaskDelay(val triggerTypes: List<String>, val delay: Long)
}
