package sdk.core.lib.task.config

import app.core.sdk.domain.config.TaskConfig
import org.json.JSONArray
import org.json.JSONObject

/** A task config read by ConfigMapper: the config, or why it could not be read. */
sealed class ConfigResult {
    data class Success(val data: Config) : ConfigResult()
    data class Failure(val cause: Throwable) : ConfigResult()
}

/** The task config: its id, version and hash (of the JSON it came from), its tasks and cross-task delays. */
data class Config(
    val id: String = "",
    val version: Int = -1,
    val configHash: String = "",
    val measurementConfig: MeasurementConfig = MeasurementConfig()
) {
    /** The JSON ConfigMapper reads back to this config. */
    fun toJson(): String = JSONObject().put("id", id).put("version", version).put("config_hash", configHash)
        .put("tasks", JSONArray(measurementConfig.taskItemConfigs.map { it.json }))
        .put("cross_task_delays", JSONArray(measurementConfig.taskConfig.crossTaskDelays.map {
            JSONObject().put("triggers", JSONArray(it.triggerTypes)).put("delay", it.delay)
        })).toString()
}

data class MeasurementConfig(val taskItemConfigs: List<TaskItemConfig> = emptyList(), val taskConfig: TaskConfig = TaskConfig())

/** One task of the config: its name and its entry (triggers, jobs, schedule, the jobs' settings). */
data class TaskItemConfig(val name: String, val json: JSONObject)
