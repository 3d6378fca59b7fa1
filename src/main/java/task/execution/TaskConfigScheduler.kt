package task.execution

import app.components.SdkComponents
import app.core.sdk.data.trigger.TriggerDataSource
import app.di.ServiceLocator
import app.trigger2.Trigger
import app.trigger2.listener.TriggerListener
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.task.ExecutionState
import lib.sdk.shared.base.SdkDependencies
import meteor.test.and.grade.internet.connection.speed.R
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Builds the tasks of the task config (the bundled task_config until another is stored), registers
 * their triggers with TriggerManager (one receiver per receiver type), and runs a task when a change of one of its
 * triggers' data sources leaves all its triggers matching and no cross-task delay holds it back.
 */
class TaskConfigScheduler(private val serviceLocator: ServiceLocator) : TriggerListener {

    private val tasks = CopyOnWriteArrayList<Task>()

    fun getTasks(): List<Task> = tasks.toList()

    fun schedule() {
        unschedule()
        SdkComponents.configSource = { readTaskConfig() }
        SdkComponents.lazy.configUpdater().update(false)
        val taskConfigs = SdkComponents.lazy.configRepository().config?.optJSONArray("tasks") ?: return
        val dataEndpoint = SdkDependencies.INSTANCE.getApiSecret()?.dataEndpoint ?: ""
        for (i in 0 until taskConfigs.length()) {
            val taskConfig = taskConfigs.getJSONObject(i)
            val triggers = serviceLocator.triggerFactory().createTriggers(taskConfig.strings("triggers"))
            val jobs = taskConfig.strings("jobs").mapNotNull { name -> JobType.fromName(name)?.let { serviceLocator.jobFactory.create(it) } }
            val task = Task(i + 1L, taskConfig.getString("name"), triggers, jobs, dataEndpoint = dataEndpoint,
                hasCrossTaskDelay = taskConfig.optBoolean("cross_task_delay"))
            task.statsConfig = serviceLocator.taskStatsConfig
            task.dataUsageListener = serviceLocator::recordDataUsage
            task.listener = serviceLocator.taskStartListener
            tasks += task
            serviceLocator.triggerManager.addTriggers(triggers, true)
        }
        serviceLocator.triggerManager.addTaskTriggers(SdkComponents.lazy.configRepository().getTaskConfig())
    }

    fun unschedule() {
        for (task in tasks) {
            serviceLocator.taskExecutor.cancel(task)
            serviceLocator.triggerManager.removeTriggers(task.triggers, false)
            tasks.remove(task)
        }
    }

    /** How many scheduled tasks have a trigger of this trigger's type. */
    fun countTrigger(trigger: Trigger): Int = tasks.count { task -> task.triggers.any { it.triggerType == trigger.triggerType } }

    override fun onTriggerDataChanged(dataSource: TriggerDataSource) {
        tasks.filter { task -> task.triggers.any { it.triggerDataSource === dataSource } && serviceLocator.triggerMatcher.matchesTask(task) }
            .filter { serviceLocator.crossTaskDelayChecker.applyCrossTaskDelay(it, ExecutionState.EXECUTE_IMMEDIATELY) != ExecutionState.DO_NOTHING }
            .forEach {
                SdkComponents.lazy.taskRepository().setLastExecutionTime(serviceLocator.dateTimeRepository.currentTimeMillis())
                serviceLocator.taskExecutor.execute(it, true)
            }
    }

    private fun org.json.JSONObject.strings(key: String): List<String> =
        optJSONArray(key)?.let { array -> (0 until array.length()).map { array.getString(it) } } ?: emptyList()

    private fun readTaskConfig(): String =
        serviceLocator.context.resources.openRawResource(R.raw.task_config).bufferedReader().use { it.readText() }
}
