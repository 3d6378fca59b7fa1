package app.speedtest

import android.content.Context
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import androidx.fragment.app.Fragment
import app.ui.SpeedTestUiResult

/**
 * The speed-test tab's controller as Koin binds it (ControllerFactory): SpeedTestController on the
 * routine-based SDK, SpeedTestPresenter on the new flow.
 */
interface SpeedTestListenerContract {
    /** Starts a test; false when none could be started. */
    fun start(): Boolean
    fun setListener(listener: SpeedTestListener?)
    fun bind(context: Context)
    fun unbind(context: Context)

    /** The tab's side: progress and results of the running test. */
    interface SpeedTestListener {
        /** The tab the listener updates; the old flow clears it on the tab's activity thread. */
        val fragment: Fragment
        fun onTestCleared()
        fun onNewValue3(status: SpeedTestState, result: SpeedTestUiResult)
    }
}
