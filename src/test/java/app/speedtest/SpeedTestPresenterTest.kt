package app.speedtest

import android.app.Application
import androidx.fragment.app.Fragment
import api.secrets.mapper.SdkResultMapper
import app.sdk.core.data.settings.SettingsWrapper
import app.speedtest.state.SpeedTestTaskState
import app.speedtest.store.TaskInfoStore
import app.speedtest.store.TaskStatusStore
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import app.ui.SpeedTestUiResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import taskevents.ReportRepository

// The new-flow presenter turns the task SDK's job results into the tab's states and figures.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeedTestPresenterTest {

    @Test
    fun jobResultsMoveTheTabThroughPingAndDownloadToCompleted() {
        val app: Application = RuntimeEnvironment.getApplication()
        val reports = ReportRepository(settingsProvider = SettingsWrapper(app))
        val presenter = SpeedTestPresenter(reports, SdkResultMapper(null), TaskInfoStore(), TaskStatusStore(), SpeedTestTaskState())
        val seen = mutableListOf<String>()
        presenter.setListener(object : SpeedTestListenerContract.SpeedTestListener {
            override val fragment = Fragment()
            override fun onTestCleared() {}
            override fun onNewValue3(status: SpeedTestState, result: SpeedTestUiResult) { seen += "$status ${result.latency} ${result.downloadSpeed}" }
        })
        presenter.bind(app)

        reports.onJobFinished("1", "LATENCY", "{\"latency\":23}")
        reports.onJobFinished("1", "DOWNLOAD_SPEED", "{\"speed\":5000,\"duration\":8000}")
        reports.onJobFinished("1", "DOWNLOAD_SPEED", "not json")
        // A failed send still ends the test; ending while the download shows, the tab passes through the upload states.
        reports.onJobFailed("1", "SEND_RESULTS", "offline")

        assertEquals(listOf("PING_RUNNING 23 0", "DL_PREPARING 23 5000", "DL_RUNNING 23 5000",
            "UL_PREPARING 23 5000", "UL_STARTED 23 5000", "UL_RUNNING 23 5000", "JUST_COMPLETED 23 5000"), seen)
    }
}
