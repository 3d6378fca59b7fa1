package api.secrets.schedule

/** When and how often a task runs; zero delay, period and count run it once, at once. */
data class TaskSettings(
    val initialDelay: Long = 0,
    val repeatPeriod: Long = 0,
    val repeatCount: Int = 0,
    val lastSuccessfulExecutionTime: Long = 0,
    val scheduleExecutionTime: Long = 0,
    val currentExecutionCount: Int = 0
) {
    companion object {
        /** A task started by hand runs as its entry in the task config says, with no settings of its own. */
        val TASK_CONFIG = TaskSettings()
    }
}
