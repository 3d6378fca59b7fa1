package repository.sql

import android.content.BroadcastReceiver
import com.raltatia.sdk.data.receiver.ReceiverType

/** The receiver registered for each receiver type, held while the process lives. */
class BroadcastReceiverRepository {
    private val receivers = mutableMapOf<ReceiverType, BroadcastReceiver>()

    fun get(type: ReceiverType): BroadcastReceiver? = receivers[type]

    fun put(type: ReceiverType, receiver: BroadcastReceiver) {
        receivers[type] = receiver
    }

    fun remove(type: ReceiverType) {
        receivers.remove(type)
    }
}
