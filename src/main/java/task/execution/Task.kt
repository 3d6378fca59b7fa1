package task.execution

import app.datausage.TaskDataUsage
import app.datausage.TaskNetworkStatsCollector
import app.datausage.TaskStatsConfig
import app.sdk.core.domain.job.BaseJob
import app.trigger2.Trigger
import com.raltatia.sdk.domain.schedule.ScheduleType
import com.raltatia.sdk.domain.task.TaskState
import sdk.core.lib.task.repository.ConfigRepository

/** A configured unit of work: its jobs run when all of its triggers match. */
data class Task(
    val id: Long,
    val name: String,
    val triggers: List<Trigger> = emptyList(),
    val jobs: List<BaseJob> = emptyList(),
    val schedule: Schedule = Schedule(),
    val dataEndpoint: String = "",
    /** Whether the config's cross-task delays hold this task back after another task ran. */
    val hasCrossTaskDelay: Boolean = false,
    @Volatile var state: TaskState = TaskState.READY,
    /** Triggers that stop the task while it runs. */
    val conditionTriggers: List<Trigger> = emptyList(),
    val priority: Int = 0,
    val rescheduleOnFail: Boolean = false,
    /** Whether the task waits while the data use is above its limit (NetworkTrafficRepository). */
    val respectsTrafficLimit: Boolean = false,
    /** Whether a task with an allowed time and delays waits for its window instead of being scheduled. */
    val isDeferred: Boolean = false
) {
    val loggingPrefix: String get() = "[$name:$id]"
    val executeTriggers get() = triggers
    val interruptionTriggers get() = conditionTriggers
    fun getTag() = loggingPrefix
    fun describe() = "$loggingPrefix $state ${triggers.map { it.triggerType }} $schedule"
    var listener: Listener? = null
    val options get() = Options(isScheduled = !schedule.manualExecution)
    lateinit var configProvider: ConfigRepository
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

    /**
     * When the task runs: executionTime is wall-clock ms (a stored task's: its initial delay from when it was stored, its
     * repeat period from its last run; TaskExecutor waits for it when a run is not immediate); a manual run is one asked for by hand. The task may run from
     * allowedTime on (-1: any time), first after initialDelay and then every repeatPeriod ms, repeatCount times in all
     * (0: no end); executionCount counts its runs so far. A transport-window task waits for wifi and power
     * (TaskExecutionDecider).
     */
    data class Schedule(
        val executionTime: Long = 0,
        var manualExecution: Boolean = false,
        val scheduleType: ScheduleType = ScheduleType.FIXED_WINDOW,
        val requiresConsent: Boolean = false,
        val allowedTime: Long = -1,
        val initialDelay: Long = 0,
        val repeatPeriod: Long = 0,
        val repeatCount: Int = 0,
        val executionCount: Int = 0,
        val requiresTransportWindow: Boolean = false
    ) {
        val scheduledTime get() = executionTime
    }

    class Options(val isScheduled: Boolean = true)

    interface Listener {
        fun onTaskStarted(taskName: String, task: Task)
    }
}
