package repository.sql

import com.raltatia.sdk.data.receiver.ReceiverType

/** The receiver types registered now. */
interface ReceiverTypeRepository {
    fun removeReceiverType(receiverType: ReceiverType): Int
    fun addReceiverType(receiverType: ReceiverType): Long
    fun hasReceiverType(type: ReceiverType): Boolean
}
