/*
 * Maps each TriggerType, by its ordinal, to a ReceiverType, or to null for types with no entry.
 */
package app.mapper

import com.raltatia.sdk.data.receiver.ReceiverType
import com.raltatia.sdk.data.trigger.TriggerType
import domain.mapper.ResultMapper

class TriggerToReceiverMapper : ResultMapper<TriggerType, ReceiverType> {

    // Trigger types are grouped by their declaration order
    override fun toReceiverType(input: TriggerType): ReceiverType? = when (input.ordinal) {
        1, 2, 3, 4 -> ReceiverType.WIFI_STATE
        5, 6 -> ReceiverType.CELLULAR_STATE
        7, 8 -> ReceiverType.POWER_STATE
        10 -> ReceiverType.DEVICE_SHUTDOWN
        11, 12 -> ReceiverType.BATTERY_STATE
        13, 14 -> ReceiverType.SCREEN_STATE
        15, 16 -> ReceiverType.CALL_STATE
        in 29..36 -> ReceiverType.CELLULAR_STATE
        else -> {
            // Ordinals 0, 9, 17 to 28 and above 36 land here; for example ordinal 30 instead maps
            // to CELLULAR_STATE.
            null
        }
    }
}
