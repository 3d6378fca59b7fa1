package task.execution

import app.components.SdkComponents
import app.datausage.TaskDataUsage
import app.datausage.TaskNetworkStatsCollector
import app.datausage.TaskStatsConfig
import app.sdk.core.domain.job.BaseJob
import app.trigger2.Trigger
import com.raltatia.sdk.domain.task.TaskState

/** A configured unit of work: its jobs run when all of its triggers match. */
data class Task(
    val id: Long,
    val name: String,
    val triggers: List<Trigger> = emptyList(),
    val jobs: List<BaseJob> = emptyList(),
    val schedule: Schedule = Schedule(),
    val dataEndpoint: String = "",
    /** Whether the config's cross-task delays hold this task back after another task ran. */
    val hasCrossTaskDelay: Boolean = false
) {
    val loggingPrefix: String get() = "[$name:$id]"

    @Volatile var state = TaskState.READY
    var listener: Listener? = null
    val options = Options()
    var configProvider = SdkComponents.lazy.configRepository()
    lateinit var statsConfig: TaskStatsConfig
    var statsCollector: TaskNetworkStatsCollector? = null
    /** Records the task's data use (the task SDK's network_stats table). */
    var dataUsageListener: ((TaskDataUsage) -> Unit)? = null

    /** Stops the task's remaining jobs: TaskExecutor checks the state before each one. */
    fun interrupt(stop: Boolean) {
        if (stop) state = TaskState.STOPPED
    }

    /** Records the task's data use so far, so the results sent next carry it. */
    fun beforeSendResults() {
        val collector = statsCollector ?: return
        dataUsageListener?.invoke(collector.afterExecution())
    }

    /** When the task runs: executionTime is wall-clock ms; a manual run is one asked for by hand. */
    data class Schedule(val executionTime: Long = 0, val manualExecution: Boolean = false)

    class Options(val isScheduled: Boolean = true)

    interface Listener {
        fun onTaskStarted(taskName: String, task: Task)
    }
}
