/*
 * Runs every 5G field extractor against the current phone state and returns the longest JSON
 * string any of them produces. All extractors are prepared and given cell info before any of them
 * is asked to extract. Equality and hashing use the three constructor dependencies.
 */
package fiveg

import app.sdk.core.common.DeviceSdk
import app.sdk.core.common.device.fields.FiveGFieldExtractor
import app.sdk.core.data.telephony.PhoneStateRepository

class FiveGFieldCollector(
    private val fiveGFieldExtractors: List<FiveGFieldExtractor>,
    private val deviceSdk: DeviceSdk,
    private val phoneStateRepository: PhoneStateRepository
) {

    fun collectLongestResult(nrState: String?): String {
        // The phone state repository is read again for each extractor, so each one gets the
        // network and cell info current at that moment.
        fiveGFieldExtractors.forEach {
            it.prepare(phoneStateRepository.networkInfo, nrState)
            it.attachCellInfo(phoneStateRepository.cellInfo)
        }
        // Starting from an empty string means an empty extractor list returns "".
        var longestString = ""
        fiveGFieldExtractors.forEach {
            val resultJson = it.extract()
            // Using >= lets a later result of equal length win: for "abc" then "xyz", the result
            // is "xyz".
            if (resultJson.length >= longestString.length) {
                longestString = resultJson
            }
        }
        return longestString
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != javaClass) return false

        other as FiveGFieldCollector

        if (phoneStateRepository != other.phoneStateRepository) return false
        if (fiveGFieldExtractors != other.fiveGFieldExtractors) return false
        if (deviceSdk != other.deviceSdk) return false

        return true
    }

    /**
     * Combines the same three fields that equals compares, so collectors that are equal also hash
     * alike.
     */
    override fun hashCode(): Int {
        var result = phoneStateRepository.hashCode()
        result = 31 * result + fiveGFieldExtractors.hashCode()
        result = 31 * result + deviceSdk.hashCode()
        return result
    }
}
