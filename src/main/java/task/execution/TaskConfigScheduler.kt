package task.execution

import app.core.sdk.data.trigger.TriggerDataSource
import app.di.ServiceLocator
import app.trigger2.Trigger
import app.trigger2.listener.TriggerListener
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.schedule.ScheduleType
import com.raltatia.sdk.domain.task.ExecutionState
import com.raltatia.sdk.domain.task.TaskState
import lib.sdk.shared.base.SdkDependencies
import org.json.JSONObject

/**
 * Stores the tasks of the stored task config (TaskConfigUpdater: the bundled task_config until another is applied) in
 * the SQL task repository, registers their triggers with TriggerManager (one receiver per receiver type), and when a
 * change of one of its triggers' data sources reaches a task, runs or plans it as TaskExecutionDecider decides.
 */
class TaskConfigScheduler(private val serviceLocator: ServiceLocator) : TriggerListener {

    /** The scheduled tasks, as stored. */
    fun getTasks(): List<Task> = serviceLocator.taskRepository.getScheduledTasks()

    /**
     * Stores each task of the config, a stored one as its entry now says but with its id, state and run count, and
     * registers the triggers.
     */
    fun schedule() {
        val config = serviceLocator.configRepository.getConfig()
        for (taskConfig in config.measurementConfig.taskItemConfigs) {
            val task = synchronized(serviceLocator.taskRepository) { store(taskConfig.json, serviceLocator.taskRepository.getScheduledTaskByName(taskConfig.name)) }
            serviceLocator.triggerManager.addTriggers(task.triggers, true)
        }
        serviceLocator.triggerManager.addTaskTriggers(config.measurementConfig.taskConfig)
    }

    fun scheduleTasks() = schedule()

    /** The stored task of a config entry's name, else the entry's task, stored. */
    fun create(taskConfig: JSONObject): Task = synchronized(serviceLocator.taskRepository) {
        serviceLocator.taskRepository.getScheduledTaskByName(taskConfig.getString("name")) ?: store(taskConfig, null)
    }

    /** Stores the task of a config entry (its schedule from the entry's keys), with the id, state and run count of [stored]. */
    private fun store(taskConfig: JSONObject, stored: Task?): Task {
        val task = Task(stored?.id ?: serviceLocator.taskIds.newId(), taskConfig.getString("name"),
            serviceLocator.triggerFactory().createTriggers(taskConfig.strings("triggers")),
            taskConfig.strings("jobs").mapNotNull { name -> JobType.fromName(name)?.let { serviceLocator.jobFactory.create(it) } },
            Task.Schedule(
                executionTime = stored?.schedule?.executionTime
                    ?: (serviceLocator.dateTimeRepository.currentTimeMillis() + taskConfig.optLong("initial_delay")),
                scheduleType = ScheduleType.fromName(taskConfig.optString("schedule_type")),
                requiresConsent = taskConfig.optBoolean("requires_consent"),
                allowedTime = taskConfig.optLong("allowed_time", -1),
                initialDelay = taskConfig.optLong("initial_delay"),
                repeatPeriod = taskConfig.optLong("repeat_period"),
                repeatCount = taskConfig.optInt("repeat_count"),
                executionCount = stored?.schedule?.executionCount ?: 0,
                requiresTransportWindow = taskConfig.optBoolean("transport_window")
            ),
            SdkDependencies.INSTANCE.getApiSecret()?.dataEndpoint ?: "", taskConfig.optBoolean("cross_task_delay"),
            priority = taskConfig.optInt("priority"), respectsTrafficLimit = taskConfig.optBoolean("respects_traffic_limit"),
            isDeferred = taskConfig.optBoolean("deferred"), state = stored?.state ?: TaskState.READY
        )
        serviceLocator.taskRepository.saveScheduledTask(task)
        return serviceLocator.taskRepository.getScheduledTaskByName(task.name)!!
    }

    /**
     * Cancels the tasks, removes their triggers and drops them, under the repository's lock, which TaskExecutor holds
     * while it stores a task back after its run.
     */
    fun unschedule() = synchronized(serviceLocator.taskRepository) {
        for (task in getTasks()) {
            serviceLocator.taskExecutor.cancel(task)
            serviceLocator.triggerManager.removeTriggers(task.triggers, false)
            serviceLocator.taskRepository.deleteScheduledTask(task)
        }
    }

    /** How many scheduled tasks have a trigger of this trigger's type. */
    fun countTrigger(trigger: Trigger): Int = getTasks().count { task -> task.triggers.any { it.triggerType == trigger.triggerType } }

    override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
        getTasks().filter { task -> task.triggers.any { it.triggerDataSource === dataSource } }.forEach {
            when (serviceLocator.taskExecutionDecider.decideState(it, false)) {
                ExecutionState.EXECUTE_IMMEDIATELY, ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
                    serviceLocator.taskRepository.setLastIntensiveTaskRunTime(serviceLocator.dateTimeRepository.currentTimeMillis())
                    serviceLocator.taskExecutor.execute(it, true)
                }
                ExecutionState.EXECUTE_LATER -> serviceLocator.taskExecutor.execute(it, false)
                // A delay of 30 s or more: an alarm at its execution time runs it (AlarmPipelineReceiver, SCHEDULE_TASK).
                ExecutionState.SCHEDULE -> serviceLocator.alarmTaskScheduler.execute(it, false)
                else -> {}
            }
        }
    }

    private fun JSONObject.strings(key: String): List<String> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getString(it) } } ?: emptyList()
}
