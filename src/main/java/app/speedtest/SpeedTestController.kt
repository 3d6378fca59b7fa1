/*
 * Connects a UI listener to a bound speed test service. bind connects the service and routes its
 * callbacks back to this controller, start asks the service to run a test, and progress and clear
 * notifications go on to the listener. Call bind before start. unbind detaches the callback and
 * releases the binding only once.
 */
package app.speedtest

import android.app.Activity
import android.content.Context
import android.os.RemoteException
import app.service.SpeedTestServiceConnection
import app.service.SpeedTestServiceConnection.SpeedTestCallback
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.helpers.printException
import app.ui.SpeedTestUiResult
import sdk.data.collection.remote.SpeedTestInterface

class SpeedTestController constructor(
    private val preferencesManager: PreferencesManager
) : SpeedTestListenerContract, SpeedTestCallback {

    private val serviceConnection = SpeedTestServiceConnection()
    private var listener: SpeedTestListenerContract.SpeedTestListener? = null

    override fun start(): Boolean {
        var started = false
        // Read on every start, so a consent change takes effect on the next test.
        val agreedToCollectDataPolicy = preferencesManager.hasUserAgreedToCollectData()
        try {
            (serviceConnection.service as SpeedTestInterface?)?.runSpeedTest(agreedToCollectDataPolicy, serviceConnection.remoteCallback)
            started = true
        } catch (e: RemoteException) {
            // A RemoteException leaves started false.
            printException("CurrentSpeedTestService", e)
        }
        return started
    }

    /**
     * The status is ignored; any notification clears the test. Nothing runs if the listener's
     * fragment has no activity.
     */
    override fun notifyUi(status: Int) {
        listener?.let { current ->
            val stateListener = current
            val activity: Activity? = stateListener.fragment.activity
            activity?.runOnUiThread { stateListener.onTestCleared() }
        }
    }

    override fun setListener(listener: SpeedTestListenerContract.SpeedTestListener?) {
        this.listener = listener
    }

    override fun bind(context: Context) {
        // Set before binding so that callbacks arriving during the connection reach this
        // controller.
        serviceConnection.callback = this
        serviceConnection.bind(context)
    }

    /**
     * Forwarded on the calling thread, unlike notifyUi, which switches to the UI thread.
     */
    override fun onNewValue(status: SpeedTestState, result: SpeedTestUiResult) {
        listener?.let { current ->
            current.onNewValue3(status, result)
        }
    }

    override fun unbind(context: Context) {
        // Cleared first so that no late service callback reaches the listener. The isBound check
        // makes a second unbind do nothing.
        serviceConnection.callback = null
        if (serviceConnection.isBound) {
            context.unbindService(serviceConnection)
            serviceConnection.isBound = false
        }
    }

}
