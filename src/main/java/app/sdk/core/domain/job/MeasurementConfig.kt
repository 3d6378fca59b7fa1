package app.sdk.core.domain.job

import app.config.ConfigHolder
import app.sdk.core.domain.config.VideoConfig
import domain.config.SpeedTestConfigItem
import sdk.core.config.SpeedTestConfig
import org.json.JSONObject

/**
 * A job's settings, read from its task's config entry: its "settings" object (times in ms) and the
 * project fields its result records carry.
 */
class MeasurementConfig(json: JSONObject) {
    val config = Settings(json.optJSONObject("settings") ?: JSONObject())
    val isPrivate = json.optBoolean("private", false)
    val projectName: String = json.optString("project_name", "")
    val dataSource: String = json.optString("data_source", "")
    val sdkHash: String = json.optString("sdk_hash", "")

    class Settings(json: JSONObject) {
        val backgroundConfig = BackgroundConfig(json.optLong("public_ip_freshness_ms", 600_000))
        val locationConfig = LocationConfig(json.optLong("location_timeout_ms", 20_000), json.optLong("location_cancelable_timeout_ms", 5_000))
        val ipCollection = IpCollection(json.optBoolean("ip_collection_enabled", true))
        val reflectionConfig = ReflectionConfig(json.optJSONObject("reflection_config") ?: JSONObject())
        val videoConfig = VideoConfig.from(json.optJSONObject("video_config") ?: JSONObject())
        /** The latency job's test; what it leaves out comes from the SDK config's speed settings. */
        val latencyConfig by lazy {
            SpeedTestConfigItem(json.optJSONObject("latency_config") ?: JSONObject(), SpeedTestConfig.fromConfig(ConfigHolder.getInstance().config))
        }
    }

    /** The service-state wait of a background test (ms); the speed jobs' sampler reads the state at once. */
    class BackgroundConfig(val publicIpFreshnessMs: Long, val serviceStateDelay: Long = 0, val serviceStateTimeout: Long = 0)
    class LocationConfig(val timeoutMs: Long, val cancelableTimeoutMs: Long)
    class IpCollection(val enabled: Boolean)
    class ReflectionConfig(val json: JSONObject)
}
