package sdk.core.lib.task.mapper.config

import app.core.sdk.domain.config.TaskConfig
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import sdk.core.lib.task.config.Config
import sdk.core.lib.task.config.ConfigResult
import sdk.core.lib.task.config.MeasurementConfig
import sdk.core.lib.task.config.TaskItemConfig

/** Reads a task config's JSON: "id", "version", "tasks" (each with a "name") and "cross_task_delays". */
class ConfigMapper {
    fun map(configJson: String): ConfigResult = try {
        val json = JSONObject(configJson)
        val tasks = json.optJSONArray("tasks") ?: JSONArray()
        val delays = json.optJSONArray("cross_task_delays") ?: JSONArray()
        ConfigResult.Success(Config(
            json.optString("id"), json.optInt("version", -1),
            json.optString("config_hash").ifEmpty { Integer.toHexString(configJson.hashCode()) },
            MeasurementConfig(
                (0 until tasks.length()).map { tasks.getJSONObject(it) }.map { TaskItemConfig(it.getString("name"), it) },
                TaskConfig((0 until delays.length()).map { delays.getJSONObject(it) }.map { delay ->
                    val triggers = delay.optJSONArray("triggers") ?: JSONArray()
                    TaskConfig.CrossTaskDelay((0 until triggers.length()).map { triggers.getString(it) }, delay.optLong("delay"))
                })
            )
        ))
    } catch (e: JSONException) {
        ConfigResult.Failure(e)
    }
}
