/*
 * Turns a config JSON string into the stored config: it maps the JSON, merges in tasks from the
 * bundled raw-resource config, registers the task triggers, saves the result and, with internet,
 * schedules the config scheduler. refresh decides when that path is needed: a valid stored config
 * leads to task scheduling, or to a reapply of the bundled config when no tasks are cached, while
 * an invalid one is reloaded and, if still invalid, cleared and replaced by the bundled config.
 * The config repository holds the state that isConfigValid reads between these steps.
 */
package task.execution

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import meteor.test.and.grade.internet.connection.speed.R
import api.core.reporting.CrashReporter
import sdk.core.lib.task.config.ConfigResult
import sdk.core.lib.task.mapper.config.ConfigMapper
import sdk.core.lib.task.repository.ConfigRepository
import repository.sql.DateTimeRepository
import sdk.core.lib.task.repository.TaskRepository
import app.trigger2.TriggerManager
import org.json.JSONObject

class TaskConfigUpdater(
    val context: Context,
    val configMapper: ConfigMapper,
    configRepository: ConfigRepository,
    val taskScheduler: TaskConfigScheduler,
    val taskRepository: TaskRepository,
    val triggerRegistry: TriggerManager,
    dateTimeRepository: DateTimeRepository,
    val crashReporter: CrashReporter,
    val taskConfigScheduler: TaskConfigScheduler
) : ConfigUpdater(configRepository, dateTimeRepository) {
    val sourceTag = "back"



    /**
     * Sanity check that the config values are valid
     */
    override fun isConfigValid(): Boolean =
        configRepository.getConfig().id.isNotEmpty() &&
                configRepository.getConfig().version != -1 &&
                // There are one or more tasks in the config
                !configRepository.getConfig().measurementConfig.taskItemConfigs.isNullOrEmpty()

    override fun applyConfig(configJson: String, force: Boolean, hasInternet: Boolean) {
        // A mapping failure is reported to the crash reporter with the raw JSON and nothing is
        // saved; any other result type is ignored.
        when (val newConfigResult = configMapper.map(configJson)) {
            is ConfigResult.Success -> {
                val readableFormat = JSONObject(configJson).toString(4)

                val oldConfig = newConfigResult.data
                // Loading the stored config when the current one fails the check lets conf and
                // activeConfig below reflect the persisted values.
                if (!isConfigValid()) {
                    configRepository.loadConfig()
                }
                val conf = configRepository.getConfig()

                // Load New Config, keeping the current task setup when the new config has no tasks
                val newConfig = if (newConfigResult.data.measurementConfig.taskItemConfigs.isEmpty()) {
                    // Example: an incoming config with zero task items takes the stored config's
                    // whole measurementConfig, not only its task list.
                    newConfigResult.data.copy(measurementConfig = conf.measurementConfig)
                } else {
                    newConfigResult.data
                }

                val activeConfig = configRepository.getConfig()

                // The bundled config is read on every apply, and only its task items are used,
                // merged in by name below.
                val newSeedConfigJson = readTaskConfig()

                val configDecoded = configMapper.map(newSeedConfigJson)
                    .let { configResult ->
                        when (configResult) {
                            is ConfigResult.Failure -> listOf()
                            is ConfigResult.Success -> configResult.data.measurementConfig.taskItemConfigs
                            else -> listOf()
                        }
                    }
                // Add the seed tasks whose name is not in the list yet
                val seedTaskConfig = newConfig.measurementConfig.taskItemConfigs.toMutableList().apply {
                    // Example: incoming tasks [A, B] and seed tasks [B, C] give [A, B, C]; the
                    // incoming entry wins over a seed task with the same name.
                    configDecoded.forEach { seedTask ->
                        if (none { it.name == seedTask.name }) {
                            add(seedTask)
                        }
                    }
                }
                val newConfigWithSeed = newConfig.copy(
                    measurementConfig = newConfig.measurementConfig.copy(taskItemConfigs = seedTaskConfig)
                )


                // Register the task triggers and store the config
                val successConfigResult = ConfigResult.Success(newConfigWithSeed)
                val newTaskTriggers = successConfigResult.data.measurementConfig.taskConfig
                // Triggers are registered and the config saved before the hash check, so even an
                // unchanged, unforced config is stored again with its seed tasks merged.
                triggerRegistry.addTaskTriggers(newTaskTriggers)
                configRepository.saveConfig(successConfigResult)

                // GIVEN the new config hash is the same as the cached version and the force
                // flag is false, we don't need to do anything new
                if (oldConfig.configHash.isNotEmpty() && oldConfig.configHash == activeConfig.configHash && !force) {
                    return
                }


                // An empty hash leaves the last update time as it was.
                if (successConfigResult.data.configHash.isNotEmpty()) {
                    // Store the time the config was applied
                    configRepository.saveLastUpdateTime("back", System.currentTimeMillis())
                }
                // refresh forwards its own flag here only in its invalid-config branch, so
                // update's refresh(false) never triggers scheduling through that branch.
                if (hasInternet) {
                    taskConfigScheduler.schedule()
                }

            }
            is ConfigResult.Failure -> {
                crashReporter.reportError(
                    "Unable to initialise config: $configJson", newConfigResult.cause
                )
            }
            else -> {}
        }
    }

    override fun refresh(hasInternet: Boolean) {
        if (isConfigValid()) {
            // When the trigger data source is not initialised, tasks are scheduled from the
            // existing config rather than reapplying it.
            if (!triggerRegistry.getDataSource().isInitialised()) {
                taskScheduler.scheduleTasks()
            } else {
                val cachedTasks = taskRepository.getTaskCount()
                // GIVEN the config has tasks but none are stored
                if (configRepository.getConfig().measurementConfig.taskItemConfigs.size > 0 &&
                    cachedTasks == 0
                ) {
                    // Forced and with internet set, so the hash shortcut in applyConfig is skipped
                    // and the config scheduler runs.
                    applyConfig(readTaskConfig(), true, true)
                }
            }
        } else {
            configRepository.loadConfig()
            if (!isConfigValid()) {
                // The stored config is cleared only when it is still invalid after reloading, and
                // the bundled config then takes its place.
                configRepository.clearConfig()
                applyConfig(readTaskConfig(), false, hasInternet)
            }
        }
    }

    /**
     * Reads the bundled task config json string from the raw resources.
     */
    private fun readTaskConfig(): String {
        // use closes both the raw resource stream and the reader even when reading throws; the
        // text is decoded with the default charset.
        return context.resources.openRawResource(R.raw.task_config)
            .use { inputStream ->
                BufferedReader(InputStreamReader(inputStream)).use { reader ->
                    reader.readText()
                }

            }
    }

}
