package app.sdk.core.data.settings

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.raltatia.sdk.ui.binder.BinderType

/** Binds the application to the task SDK's service for job results ([binderType]). */
class SettingsWrapper(application: Application) : SettingsProvider(application) {
    var callback: Callback? = null
    val binderType: BinderType = BinderType.JOB_RESULT
    private var bound = false

    override fun bind(intent: Intent) {
        bound = callback?.let { context.bindService(intent, it, Context.BIND_AUTO_CREATE) } ?: false
    }

    override fun unbind() {
        if (bound) callback?.let { context.unbindService(it) }
        bound = false
    }

    inner class Callback : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            settingsListener?.onServiceConnected()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            settingsListener?.onServiceDisconnected()
        }
    }
}
