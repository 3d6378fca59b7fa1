package app.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.ui.SpeedTestUiResult
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import sdk.data.collection.remote.SpeedTestInterface

/**
 * Binds the SDK's SpeedTestService and relays what it reports for a test to [callback].
 */
class SpeedTestServiceConnection : ServiceConnection {
    var service: SpeedTestInterface? = null
    var isBound: Boolean = false
    var callback: SpeedTestCallback? = null

    /** Given to the service with each test; forwards to whichever callback is set at the time. */
    val remoteCallback = object : sdk.data.collection.remote.SpeedTestCallback.Stub() {
        override fun onError(errorCode: Int) {
            callback?.notifyUi(errorCode)
        }

        override fun onUiUpdate(result: SpeedTestUiResult, state: SpeedTestState) {
            callback?.onNewValue(state, result)
        }
    }

    fun bind(context: Context) {
        val intent = Intent().setClassName(context, "com.raltatia.datacollection.internal.SpeedTestService")
        isBound = context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        service = SpeedTestInterface.Stub.asInterface(binder)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        service = null
    }

    interface SpeedTestCallback {
        fun onNewValue(status: SpeedTestState, result: SpeedTestUiResult)
        fun notifyUi(status: Int)
    }
}
