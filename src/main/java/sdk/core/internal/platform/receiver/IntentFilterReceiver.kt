package sdk.core.internal.platform.receiver

import android.content.IntentFilter

/** A receiver that names the broadcasts it is registered for. */
interface IntentFilterReceiver {
    fun getIntentFilter(): IntentFilter
}
