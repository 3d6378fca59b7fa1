/*
 * Turns an ExecutionType plus a Bundle of parameters into a command object and hands it to the
 * service locator's background executor, wrapped in a CommandRunnable that also gets this
 * dispatcher. Commands that need arguments (API key, consent, app visibility, schedule task) read
 * them from the bundle here, with fixed fallbacks when a key is missing. When there is nothing to
 * run, such as an empty API key or a type no branch handles, the subclass's cancel is called
 * instead. The type parameter lets each subclass carry its own platform handle alongside the
 * bundle, and cancel receives it.
 */
package app.scheduling

import android.os.Bundle
import app.di.ServiceLocator
import app.scheduling.command.ApiKeyCommand
import app.scheduling.command.AppVisibilityCommand
import app.scheduling.command.ConsentCommand
import app.scheduling.command.FlushCommand
import app.scheduling.command.ListTasksCommand
import app.scheduling.command.ResetCommand
import app.scheduling.command.ScheduleTaskCommand
import app.scheduling.command.SetupCommand
import app.scheduling.command.StopTasksCommand
import app.scheduling.command.TeardownCommand
import app.scheduling.command.UploadCommand
import com.raltatia.sdk.data.task.ExecutionType
import api.secrets.schedule.TaskSettings
import extensions.bundle.bundleToString

abstract class CommandDispatcher<in T: CommandDispatcher.CommandParameters>(
    private val serviceLocator: ServiceLocator
) {

    /**
     * A null type returns at once: no command runs and cancel is not called.
     */
    fun dispatch(executionType: ExecutionType?, commandParameters: T) {
        if (executionType == null) {
            commandParameters.bundle.bundleToString()
            return
        }

        // Each branch only queues work, so dispatch returns before the command runs; types with no
        // branch here, such as RESCHEDULE_TASKS, fall to the else arm and are cancelled.
        when (executionType) {

            ExecutionType.STOP_TASKS -> {
                val command = StopTasksCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.RESET -> {
                val command = ResetCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.UPLOAD -> {
                val command = UploadCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.FLUSH -> {
                val command = FlushCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.SETUP -> {
                val command = SetupCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.TEARDOWN -> {
                val command = TeardownCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.LIST_TASKS -> {
                val command = ListTasksCommand(serviceLocator)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.API_KEY -> {
                // getString returns the empty default when the key is absent; isNullOrEmpty also
                // covers a key stored with a null value.
                val apiKey = commandParameters.bundle.getString("API_KEY", "")

                // Reported, then cancelled so the caller's job is finished without queuing a
                // command.
                if (apiKey.isNullOrEmpty()) {
                    serviceLocator.errorReporter().report("Api key is empty")
                    cancel(commandParameters)
                } else {
                    val command = ApiKeyCommand(serviceLocator, apiKey)
                    serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
                }
            }

            ExecutionType.CONSENT -> {
                // A missing CONSENT_GIVEN key is read as no consent.
                val hasConsent =
                    commandParameters.bundle.getBoolean("CONSENT_GIVEN", false)
                val command = ConsentCommand(serviceLocator, hasConsent)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.APP_VISIBILITY -> {
                // A missing APP_VISIBLE key is read as not visible.
                val appVisible =
                    commandParameters.bundle.getBoolean("APP_VISIBLE", false)

                val command = AppVisibilityCommand(serviceLocator, appVisible)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            ExecutionType.SCHEDULE_TASK -> {
                // getLong falls back to 0 when SCHEDULE_TASK_ID is absent.
                val taskId = commandParameters.bundle.getLong(
                    CommandBundleCreator.SCHEDULE_TASK_ID
                )
                // The default covers a missing key, and the elvis covers a key stored with a null
                // value, so ScheduleTaskCommand always gets non-null strings.
                val taskType = commandParameters.bundle.getString(
                    CommandBundleCreator.SCHEDULE_TASK_TYPE, ""
                ) ?: ""
                val jobName = commandParameters.bundle.getString(
                    CommandBundleCreator.SCHEDULE_JOB_NAME, ""
                ) ?: ""
                val useTaskPrefix = commandParameters.bundle.getBoolean(
                    CommandBundleCreator.SCHEDULE_USE_TASK_PREFIX, false
                )

                val manualExecution = commandParameters.bundle.getBoolean(CommandBundleCreator.SCHEDULE_MANUAL_EXECUTION, false)
                // TaskSettings.TASK_CONFIG is always passed here; the bundle has no way to choose
                // another configuration.
                val command =
                    ScheduleTaskCommand(serviceLocator, taskId, taskType, jobName, TaskSettings.TASK_CONFIG, useTaskPrefix, manualExecution)
                serviceLocator.backgroundExecutor().execute(CommandRunnable(this, command, commandParameters))
            }

            else -> cancel(commandParameters)
        }
    }

    /**
     * Called for an empty API key and for unhandled types; each subclass decides what finishing a
     * dispatch means for its platform handle.
     */
    abstract fun cancel(commandParameters: T)

    abstract class CommandParameters(val bundle: Bundle)
}
