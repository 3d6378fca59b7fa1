package app.scheduling.command

import android.content.Context
import android.util.Log
import api.secrets.TaskSdk
import api.secrets.schedule.TaskSettings
import app.di.ServiceLocator
import com.raltatia.sdk.data.job.JobType
import lib.sdk.shared.base.SdkDependencies

/** What the task SDK's service does for one ExecutionType (CommandDispatcher). */
interface Command {
    fun run()
}

/** Stops the tasks that are running; they stay scheduled. */
class StopTasksCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() = serviceLocator.taskConfigScheduler.getTasks().forEach { serviceLocator.taskExecutor.cancel(it) }
}

/** Drops the tasks and the stored task config, then schedules the bundled config's tasks again. */
class ResetCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        serviceLocator.taskConfigScheduler.unschedule()
        serviceLocator.taskConfigUpdater.update(true)
        serviceLocator.taskConfigScheduler.schedule()
    }
}

/** Runs every task that sends results, so its results go up now. */
class UploadCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() = serviceLocator.taskConfigScheduler.getTasks()
        .filter { task -> task.jobs.any { it.jobName == JobType.SEND_RESULTS.name } }
        .forEach { serviceLocator.taskExecutor.execute(it, true) }
}

/** Runs every scheduled task now, without waiting for its triggers. */
class FlushCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() = serviceLocator.taskConfigScheduler.getTasks().forEach { serviceLocator.taskExecutor.execute(it, true) }
}

/** Loads the task config (the bundled one when none is stored) and schedules its tasks (ENABLE_SDK and RESCHEDULE_TASKS do the same). */
class SetupCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        serviceLocator.taskConfigUpdater.refresh(false)
        serviceLocator.taskConfigScheduler.schedule()
    }
}

/** Removes every task with its triggers and receivers (DISABLE_SDK does the same). */
class TeardownCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() = serviceLocator.taskConfigScheduler.unschedule()
}

class ListTasksCommand(private val serviceLocator: ServiceLocator) : Command {
    override fun run() {
        Log.i("TaskSdk", serviceLocator.taskConfigScheduler.getTasks().joinToString { "${it.loggingPrefix} ${it.state}" })
    }
}

/** Reads the credentials from the new client key (the key check of TaskSdk.initialise). */
class ApiKeyCommand(private val serviceLocator: ServiceLocator, private val apiKey: String) : Command {
    override fun run() = TaskSdk.initialise(serviceLocator.context, apiKey)
}

/** Stores whether the user consented to data collection. */
class ConsentCommand(private val serviceLocator: ServiceLocator, private val hasConsent: Boolean) : Command {
    override fun run() {
        serviceLocator.context.getSharedPreferences(SdkDependencies.PREFERENCES, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_CONSENT, hasConsent).apply()
    }

    companion object {
        const val KEY_CONSENT = "consent_given"
    }
}

/** Tells the app-visibility triggers whether the app is in the foreground. */
class AppVisibilityCommand(private val serviceLocator: ServiceLocator, private val appVisible: Boolean) : Command {
    override fun run() = serviceLocator.appVisibilityRepository.setForeground(appVisible)
}

/**
 * Runs one task of the config now (by hand with manualExecution, else at its alarm): the task named taskType, or with
 * useTaskPrefix the first whose name starts with it.
 */
class ScheduleTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val taskId: Long,
    private val taskType: String,
    private val jobName: String,
    private val taskSettings: TaskSettings,
    private val useTaskPrefix: Boolean,
    private val manualExecution: Boolean = false
) : Command {
    override fun run() {
        val task = serviceLocator.taskConfigScheduler.getTasks()
            .firstOrNull { if (useTaskPrefix) it.name.startsWith(taskType) else it.name == taskType }
        if (task == null) {
            serviceLocator.errorReporter().report("No task $taskType to schedule")
            return
        }
        task.schedule.manualExecution = manualExecution
        serviceLocator.taskExecutor.execute(task, taskSettings.initialDelay == 0L)
    }
}
