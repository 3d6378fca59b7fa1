package sdk.core.internal.platform.receiver

import android.content.BroadcastReceiver
import com.raltatia.sdk.data.receiver.ReceiverType

/** Makes the dynamic receiver of one receiver type; it must be an IntentFilterReceiver. */
fun interface BroadcastReceiverFactory {
    fun create(type: ReceiverType): BroadcastReceiver
}
