package domain.config

import app.measurement.sdk.internal.core.model.ServerInfo
import org.json.JSONObject
import sdk.core.config.SpeedTestConfig

/**
 * A speed-test job's settings from its task's config entry (e.g. "latency_config"); what the entry
 * leaves out (servers, ping count, threads, selection) comes from the SDK config's speed settings.
 */
class SpeedTestConfigItem(json: JSONObject, sdk: SpeedTestConfig) {
    val testId = json.optInt("test_id")
    val testTag: String = json.optString("test_tag")
    val testType: String = json.optString("test_type")
    val testGroup: String = json.optString("test_group")
    val testVariant: String = json.optString("test_variant")
    val isVoluntary = json.optBoolean("is_voluntary")
    val overridePing = json.optBoolean("override_ping")
    val downloadOverride = json.optBoolean("download_override")
    val latencyOverride = json.optBoolean("latency_override")
    val uploadOverride = json.optBoolean("upload_override")
    val defaultNetwork: String = json.optString("default_network")
    val numberOfDownloads = json.optInt("number_of_downloads", sdk.chunkCount)
    val numberOfUploads = json.optInt("number_of_uploads", sdk.uploadChunkCount)
    val numberOfWorkingUploadStreams = json.optInt("number_of_working_upload_streams", sdk.uploadChunkCount)
    val pingCount = json.optInt("ping_count", sdk.latencySamples)
    val networkOverride = json.optBoolean("network_override")
    val overrideRadio = json.optBoolean("override_radio")
    val schedulerId = json.optInt("scheduler_id")
    val testConfig = TestConfig(json.optJSONObject("test_config") ?: JSONObject(), sdk)
}

/** Where a speed test runs: its servers, the value per latency generation, the server selection. */
class TestConfig(json: JSONObject, sdk: SpeedTestConfig) {
    val metadataServers = servers(json, "metadata_servers")
    val testServers = servers(json, "test_servers") ?: sdk.servers
    val networkServers = servers(json, "network_servers")
    val firstGenerationValue = json.optInt("first_generation_value")
    val secondGenerationValue = json.optInt("second_generation_value")
    val thirdGenerationValue = json.optInt("third_generation_value")
    val fourthGenerationValue = json.optInt("fourth_generation_value")
    val fifthGenerationValue = json.optInt("fifth_generation_value")
    val sixthGenerationValue = json.optInt("sixth_generation_value")
    val serverSelectionMethod: String = json.optString("server_selection_method", sdk.serverSelectionMethod.name)

    private fun servers(json: JSONObject, key: String): List<ServerInfo>? = json.optJSONArray(key)?.let { array ->
        (0 until array.length()).map { array.getJSONObject(it) }.map { ServerInfo(it.optString("name"), it.optString("url")) }
    }
}
