/*
 * Builds an SDK SpeedTestConfig from a domain SpeedTestConfigItem. map creates the target and
 * fills it through three helpers that copy metadata, network and test fields, then sets the
 * remaining fields itself. Any exception during that work is reported to the CrashReporter and
 * replaced by a default SpeedTestConfig. Per-network-type values are picked by looking up the
 * latency generation of each type.
 */
package app.mapper

import com.raltatia.sdk.current.common.configurations.ServerSelectionMethod
import app.measurement.sdk.internal.core.model.ServerInfo
import domain.config.SpeedTestConfigItem
import domain.config.TestConfig
import java.util.Locale
import api.core.reporting.CrashReporter
import sdk.core.config.SpeedTestConfig
import app.sdk.helpers.getLatencyGeneration

class SpeedTestConfigMapper(
    val crashReporter: CrashReporter
) {
    /**
     * Returns null for a null list and otherwise a new list of new ServerInfo objects built from
     * each entry's name and url.
     */
    fun mapServers(targets: List<ServerInfo>?): List<ServerInfo>? {
        return targets?.map {
            ServerInfo(it.name, it.url)
        }
    }

    fun map(input: SpeedTestConfigItem): SpeedTestConfig {
        return try {
            SpeedTestConfig().apply {
                mapMetadata(input, this)
                mapNetworkInfo(input, this)
                mapTestConfig(input, this)
                overrideRadio = input.overrideRadio
                schedulerId = input.schedulerId
                // Uppercasing with Locale.US keeps the conversion independent of the device
                // language; a name matching no constant makes valueOf throw, which lands in the
                // catch below.
                serverSelectionMethod = ServerSelectionMethod.valueOf(input.testConfig.serverSelectionMethod.uppercase(Locale.US))
            }
        } catch (e: Exception) {
            crashReporter.reportError(
                "SpeedTestConfigMapper: Cannot mapTo speedTestConfig object", e
            )
            // Fields already set on the failed object are lost, since a fresh default instance is
            // returned instead.
            SpeedTestConfig()
        }
    }

    fun mapMetadata(input: SpeedTestConfigItem, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.testId = input.testId
        speedTestConfig.metadataServers = mapServers(input.testConfig.metadataServers)
        speedTestConfig.testTag = input.testTag
        speedTestConfig.testType = input.testType
        speedTestConfig.testGroup = input.testGroup
        speedTestConfig.testVariant = input.testVariant
        speedTestConfig.isVoluntary = input.isVoluntary
    }

    fun mapTestConfig(input: SpeedTestConfigItem, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.testServers = mapServers(input.testConfig.testServers)
        speedTestConfig.overridePing = input.overridePing
        speedTestConfig.downloadOverride = input.downloadOverride
        speedTestConfig.latencyOverride = input.latencyOverride
        speedTestConfig.uploadOverride = input.uploadOverride
        // Each call passes a fixed numeric network type code and stores the value of the
        // generation that code maps to.
        speedTestConfig.unknownNetworkTypeValue = valueForNetworkType(input.testConfig, 0)
        speedTestConfig.gprsValue = valueForNetworkType(input.testConfig, 1)
        speedTestConfig.edgeValue = valueForNetworkType(input.testConfig, 2)
        speedTestConfig.umtsValue = valueForNetworkType(input.testConfig, 3)
        speedTestConfig.hsdpaValue = valueForNetworkType(input.testConfig, 8)
        speedTestConfig.lteValue = valueForNetworkType(input.testConfig, 13)
    }

    fun mapNetworkInfo(input: SpeedTestConfigItem, speedTestConfig: SpeedTestConfig) {
        speedTestConfig.defaultNetwork = input.defaultNetwork
        speedTestConfig.networkServers = mapServers(input.testConfig.networkServers)
        speedTestConfig.numberOfDownloads = input.numberOfDownloads
        speedTestConfig.numberOfUploads = input.numberOfUploads
        speedTestConfig.numberOfWorkingUploadStreams = input.numberOfWorkingUploadStreams
        speedTestConfig.pingCount = input.pingCount
        speedTestConfig.networkOverride = input.networkOverride
    }

    // Picks the value configured for the latency generation of the given network type
    private fun valueForNetworkType(testConfig: TestConfig, networkType: Int): Int =
        when (getLatencyGeneration(networkType).ordinal) {
            // Branches follow the ordinal, so reordering the generation enum changes which value
            // is chosen; an ordinal above 5 throws, and when reached from map the whole config
            // falls back to the default.
            0 -> testConfig.firstGenerationValue
            1 -> testConfig.secondGenerationValue
            2 -> testConfig.thirdGenerationValue
            3 -> testConfig.fourthGenerationValue
            4 -> testConfig.fifthGenerationValue
            5 -> testConfig.sixthGenerationValue
            else -> throw NoWhenBranchMatchedException()
        }
}
