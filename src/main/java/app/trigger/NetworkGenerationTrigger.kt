/*
 * Decides whether the device's current network generation meets the one condition named by the
 * configured NetworkGenerationTriggerType. The data source is read again on every matches call.
 * Each branch of the when only returns false on a mismatch, so any case that passes its check
 * falls through to the final true.
 */
package app.trigger

import com.raltatia.sdk.data.trigger.NetworkGenerationTriggerType
import com.raltatia.sdk.data.trigger.TriggerType
import com.raltatia.sdk.domain.connection.NetworkGeneration
import app.trigger2.Trigger

class NetworkGenerationTrigger(
    val networkGenerationTriggerType: NetworkGenerationTriggerType,
    val dataSource: NetworkGenerationDataSource
) : Trigger(dataSource) {
    override val triggerType: TriggerType = networkGenerationTriggerType.triggerType

    override fun matches(): Boolean {
        // ON_ types need the generation to equal their value and NOT_ON_ types need it to differ;
        // for example ON_3G with FOUR_G returns false, while NOT_ON_3G with FOUR_G returns true.
        when (networkGenerationTriggerType) {
            NetworkGenerationTriggerType.ON_2G -> {
                if (dataSource.networkGeneration != NetworkGeneration.TWO_G)
                    return false
            }
            NetworkGenerationTriggerType.NOT_ON_2G -> {
                if (dataSource.networkGeneration == NetworkGeneration.TWO_G)
                    return false
            }
            NetworkGenerationTriggerType.ON_3G -> {
                if (dataSource.networkGeneration != NetworkGeneration.THREE_G)
                    return false
            }
            NetworkGenerationTriggerType.NOT_ON_3G -> {
                if (dataSource.networkGeneration == NetworkGeneration.THREE_G)
                    return false
            }
            NetworkGenerationTriggerType.ON_4G -> {
                if (dataSource.networkGeneration != NetworkGeneration.FOUR_G)
                    return false
            }
            NetworkGenerationTriggerType.NOT_ON_4G -> {
                if (dataSource.networkGeneration == NetworkGeneration.FOUR_G)
                    return false
            }
            NetworkGenerationTriggerType.ON_5G -> {
                if (dataSource.networkGeneration != NetworkGeneration.FIVE_G)
                    return false
            }
            NetworkGenerationTriggerType.NOT_ON_5G -> {
                if (dataSource.networkGeneration == NetworkGeneration.FIVE_G)
                    return false
            }
            NetworkGenerationTriggerType.AVAILABLE_5G -> {
                with(dataSource.telephony) {
                    val networkType = telephonyNetworkType()
                    // 2 and 3 are the NR state values of NOT_RESTRICTED and CONNECTED
                    if (getNrState() != 2 &&
                        getNrState() != 3 &&
                        generationMapper.toGeneration(networkType) != NetworkGeneration.FIVE_G) {
                        return false
                    }
                }
            }
        }
        return true
    }
}
