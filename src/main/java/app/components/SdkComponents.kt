package app.components

import android.os.Bundle
import app.core.sdk.domain.config.TaskConfig
import app.sdk.core.domain.job.JobRunner
import repository.sql.DateTimeRepository
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.ui.binder.BinderType
import org.json.JSONObject
import sdk.domain.task.ActiveTasksRepository
import sdk.domain.task.ActiveTasksRepository.ActiveTask
import task.execution.Task

/**
 * The task SDK's shared components as the speed test reaches them (also sdk.core.SdkComponents).
 * Tasks, their config and the task tables are kept in memory; the task core fills them.
 */
object SdkComponents {
    val lazy = LazyComponents()
    val serviceLocator = ServiceLocator()
    var activeTasksRepository: ActiveTasksRepository? = null
    /** The bound video binder that runs a video job's test in the app; null when none is bound. */
    @Volatile var videoJobRunner: JobRunner? = null
    fun instance() = this
    fun videoJobRunner() = videoJobRunner
    val taskInfoMapper: (String, Map<String, String>) -> ActiveTask? = { table, row -> row["task_name"]?.let { ActiveTask(table, it) } }
    val jobResultTaskInfoMapper: (String, Map<String, String>) -> ActiveTask? = { table, row -> row["task_name"]?.let { ActiveTask(table, it) } }

    class LazyComponents {
        private val taskRepository = TaskRepository()
        private val configRepository = ConfigRepository()
        fun taskRepository() = taskRepository
        fun configRepository() = configRepository
        fun configUpdater() = ConfigUpdater(configRepository)
        fun taskFactory() = TaskFactory(taskRepository)
        fun binderBundleFactory() = BinderBundleFactory()
    }

    /** The tasks built so far, by name. */
    class TaskRepository {
        private val tasks = LinkedHashMap<String, Task>()
        fun getTask(name: String): Task? = synchronized(tasks) { tasks[name] }
        fun add(task: Task) = synchronized(tasks) { tasks[task.name] = task }
        fun size() = synchronized(tasks) { tasks.size }
        /** When a task last ran, across all tasks (the cross-task delay counts from it). */
        @Volatile private var lastExecutionTime = 0L
        fun getLastExecutionTime() = lastExecutionTime
        fun setLastExecutionTime(time: Long) { lastExecutionTime = time }
    }

    /** The task config: a JSON object whose "tasks" array names each task. */
    class ConfigRepository {
        @Volatile var config: JSONObject? = null
        fun hasConfig(): Boolean = config != null
        fun findTaskConfig(name: String): JSONObject? {
            val tasks = config?.optJSONArray("tasks") ?: return null
            return (0 until tasks.length()).map { tasks.getJSONObject(it) }.firstOrNull { it.optString("name") == name }
        }
        /** The config's "cross_task_delays": each a "delay" in ms and the "triggers" under which it applies. */
        fun getTaskConfig(): TaskConfig {
            val delays = config?.optJSONArray("cross_task_delays") ?: return TaskConfig()
            return TaskConfig((0 until delays.length()).map { delays.getJSONObject(it) }.map { delay ->
                val triggers = delay.optJSONArray("triggers")
                TaskConfig.CrossTaskDelay((0 until (triggers?.length() ?: 0)).map { triggers!!.getString(it) }, delay.optLong("delay"))
            })
        }
    }

    /** Loads the task config from the source the task core sets; keeps a stored one unless forced. */
    class ConfigUpdater(configRepository: ConfigRepository) :
        task.execution.ConfigUpdater(configRepository, DateTimeRepository()) {
        fun update(force: Boolean) {
            if (force || !configRepository.hasConfig()) configSource?.invoke()?.let { applyConfig(it, true, true) }
        }

        /** A config is valid when it names at least one task. */
        override fun isConfigValid(): Boolean = (configRepository.config?.optJSONArray("tasks")?.length() ?: 0) > 0

        /** Keeps a valid stored config unless forced. */
        override fun applyConfig(configJson: String, force: Boolean, hasInternet: Boolean) {
            if (force || !isConfigValid()) configRepository.config = JSONObject(configJson)
        }

        /** Loads the config from its source again when the stored one is not valid. */
        override fun refresh(hasInternet: Boolean) {
            if (!isConfigValid()) update(true)
        }
    }

    /** Builds a task from its config entry and keeps it, numbering tasks in the order they are built. */
    class TaskFactory(private val taskRepository: TaskRepository) {
        fun create(taskConfig: JSONObject): Task =
            Task(taskRepository.size() + 1L, taskConfig.getString("name")).also { taskRepository.add(it) }
    }

    class BinderBundleFactory {
        fun createBundle(binderType: BinderType): Bundle = Bundle().apply { putEnumExtra(BINDER_TYPE, binderType) }
    }

    /** The task tables, rows by table name. */
    class TaskTables {
        private val rows = HashMap<String, MutableList<Map<String, String>>>()
        fun select(table: String): List<Map<String, String>> = synchronized(rows) { rows[table]?.toList() ?: emptyList() }
        fun insert(table: String, row: Map<String, String>) = synchronized(rows) { rows.getOrPut(table) { mutableListOf() }.add(row) }
        fun delete(table: String, sent: List<Map<String, String>>) = synchronized(rows) { rows[table]?.removeAll(sent) }
    }

    class ServiceLocator {
        private val tables = TaskTables()
        fun triggerDatabase() = tables
        fun taskTable() = "currently_running_tasks"
        fun taskStatusTable() = "task_status"
        fun resultTable() = "job_results"
    }

    /** Where the task config comes from (the task core's bundled task_config); none until it is set. */
    @Volatile var configSource: (() -> String?)? = null
    const val BINDER_TYPE = "BINDER_TYPE"
}
