package sdk.core.lib.task.repository

import android.content.Context
import app.core.sdk.domain.config.TaskConfig
import app.scheduling.command.ConsentCommand
import app.trigger2.Trigger
import com.raltatia.sdk.domain.task.TaskState
import lib.sdk.shared.base.SdkDependencies
import org.json.JSONObject
import sdk.core.internal.app.storage.keyvalue.KeyValueRepository
import sdk.core.lib.task.config.Config
import sdk.core.lib.task.config.ConfigResult
import sdk.core.lib.task.mapper.config.ConfigMapper
import api.secrets.job.JobResult
import task.execution.Task

/** The task config last applied (TaskConfigUpdater), kept in the key-value store so a new process reads it back. */
class ConfigRepository(private val keyValueRepository: KeyValueRepository, private val configMapper: ConfigMapper) {
    @Volatile private var config = Config()

    fun getConfig(): Config = config
    fun loadConfig() {
        config = keyValueRepository.getString(KEY_CONFIG)?.let { (configMapper.map(it) as? ConfigResult.Success)?.data } ?: Config()
    }
    fun saveConfig(configResult: ConfigResult.Success) {
        config = configResult.data
        keyValueRepository.putString(KEY_CONFIG, config.toJson())
    }
    fun clearConfig() {
        config = Config()
        keyValueRepository.putString(KEY_CONFIG, null)
    }
    fun saveLastUpdateTime(source: String, time: Long) = keyValueRepository.putLong("config_update_time_$source", time)
    fun hasValidConfig(): Boolean = config.measurementConfig.taskItemConfigs.isNotEmpty()
    fun hasConfig() = hasValidConfig()
    fun getTaskConfig(): TaskConfig = config.measurementConfig.taskConfig
    /** The entry of the task of that name, which its jobs read their settings from. */
    fun findTaskConfig(name: String): JSONObject? = config.measurementConfig.taskItemConfigs.firstOrNull { it.name == name }?.json

    companion object {
        const val KEY_CONFIG = "task_config"
    }
}

/** The scheduled tasks (SqlTaskRepository): a task's stored copy holds its state, schedule and execution count. */
interface TaskRepository {
    fun getScheduledTasks(): List<Task>
    fun insertCurrentlyRunningTask(task: Task): Long
    fun countScheduledTaskByName(task: Task): Int
    fun getCurrentlyRunningTasks(): List<Task>
    fun saveScheduledTask(task: Task): Long
    fun countRunningTaskByName(task: Task): Int
    fun insertScheduledTask(task: Task): Long
    fun getLastIntensiveTaskRunTime(): Long
    fun setLastIntensiveTaskRunTime(lastRunTime: Long)
    fun enableRescheduleOnFail(task: Task): Task
    fun disableRescheduleOnFail(task: Task): Task
    fun countTasksWithTrigger(trigger: Trigger): Int
    fun getScheduledTaskCount(): Int
    fun getScheduledTaskByName(name: String): Task?
    fun getTaskPriority(task: Task): Int
    fun isTaskScheduled(task: Task): Boolean
    fun isTaskRunning(task: Task): Boolean
    fun deleteScheduledTask(task: Task): Int
    fun deleteRunningTask(task: Task): Int
    fun getTaskCount(): Int = getScheduledTaskCount()
    fun getTask(name: String): Task? = getScheduledTaskByName(name)
    /** When a task last ran, across all tasks (the cross-task delay counts from it). */
    fun getLastExecutionTime(): Long = getLastIntensiveTaskRunTime()
    /** Whether the stored copy of the task is running now. */
    fun hasAlreadyRun(task: Task): Boolean = getScheduledTaskByName(task.name)?.state == TaskState.STARTED
}

/** The job results waiting to be sent (SqlJobResultRepository). */
interface JobResultRepository {
    fun insertResult(result: JobResult): Long
    fun deleteResults(resultIds: List<Long>): Int
    fun getResultIdsForTask(taskName: String): List<Long>
    /** Whether that run of the task has results. */
    fun hasResult(taskId: Long, taskName: String): Boolean
    fun getTaskNames(): List<String>
    fun getResultsForTasks(taskIds: List<Long>): List<JobResult>
}

/** The tasks that are done: they have run as many times as their schedule's repeat count says. */
class CompletedTasksRepository(private val taskRepository: TaskRepository) {
    fun isCompleted(taskId: Long): Boolean =
        taskRepository.getScheduledTasks().any { it.id == taskId && it.schedule.repeatCount in 1..it.schedule.executionCount }
}

/** Whether the user consented to data collection, as ConsentCommand stored it (not until it has). */
class PrivacyRepository(private val context: Context) {
    fun hasConsent(): Boolean = context.getSharedPreferences(SdkDependencies.PREFERENCES, Context.MODE_PRIVATE)
        .getBoolean(ConsentCommand.KEY_CONSENT, false)
}
