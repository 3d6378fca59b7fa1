package app.sdk.core.data.settings

import android.content.Context
import android.content.Intent

/** The app side's connection to the task SDK's service: binds to it and reports its events to [owner]. */
abstract class SettingsProvider(val context: Context) {
    var settingsListener: SettingsListener? = null
    var owner: ReportSource? = null

    abstract fun bind(intent: Intent)
    abstract fun unbind()

    /** Told when the connection to the service comes and goes. */
    interface SettingsListener {
        fun onServiceConnected() {}
        fun onServiceDisconnected() {}
    }
}
