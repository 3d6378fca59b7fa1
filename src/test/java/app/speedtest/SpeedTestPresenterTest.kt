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
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.di.ServiceLocator
import app.scheduling.CommandBundleCreator
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobFactory
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.data.task.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import taskevents.ReportRepository
import java.util.concurrent.CopyOnWriteArrayList

// The new-flow presenter turns the task SDK's job results into the tab's states and figures.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SpeedTestPresenterTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val reports = ReportRepository(settingsProvider = SettingsWrapper(app))
    private val presenter = SpeedTestPresenter(reports, SdkResultMapper(null), TaskInfoStore(), TaskStatusStore(), SpeedTestTaskState())
    private val seen = CopyOnWriteArrayList<String>()

    private fun bindRecording() {
        presenter.setListener(object : SpeedTestListenerContract.SpeedTestListener {
            override val fragment = Fragment()
            override fun onTestCleared() {}
            override fun onNewValue3(status: SpeedTestState, result: SpeedTestUiResult) { seen += "$status ${result.latency} ${result.downloadSpeed}" }
        })
        presenter.bind(app)
    }

    @Test
    fun jobResultsMoveTheTabThroughPingAndDownloadToCompleted() {
        bindRecording()

        reports.onJobFinished("1", "LATENCY", "{\"latency\":23}")
        reports.onJobFinished("1", "DOWNLOAD_SPEED", "{\"speed\":5000,\"duration\":8000}")
        reports.onJobFinished("1", "DOWNLOAD_SPEED", "not json")
        // A failed send still ends the test; ending while the download shows, the tab passes through the upload states.
        reports.onJobFailed("1", "SEND_RESULTS", "offline")

        assertEquals(listOf("PING_RUNNING 23 0", "DL_PREPARING 23 5000", "DL_RUNNING 23 5000",
            "UL_PREPARING 23 5000", "UL_STARTED 23 5000", "UL_RUNNING 23 5000", "JUST_COMPLETED 23 5000"), seen)
    }

    @Test
    fun startRunsTheManualTaskInTheBoundServiceAndItsJobEventsReachTheView() {
        val serviceLocator = ServiceLocator.getInstance(app)
        // Stand-in jobs (the seed task's types) that each finish with one result.
        serviceLocator.jobFactory = JobFactory { type ->
            object : BaseJob() {
                override val jobName = type.name
                override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
                    jobCallback?.onJobFinished(jobName, JSONObject().put("latency", 20).put("speed", 3000).put("duration", 1000))
                }
            }.apply { jobCallback = serviceLocator.jobResultRecorder(this) }
        }
        // Robolectric neither creates bound services nor delivers starts: the test does it as Android would.
        val service = Robolectric.buildService(TaskSdkService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), service.onBind(Intent()))
        val deliverStarts = { generateSequence { shadowOf(app).nextStartedService }.forEach { service.onStartCommand(it, 0, 1) } }
        TaskSdkService.a(app, Bundle().apply { putEnumExtra(CommandBundleCreator.BUNDLE_METHOD, ExecutionType.ENABLE_SDK) })
        bindRecording()
        deliverStarts()
        shadowOf(Looper.getMainLooper()).idle()

        presenter.start()
        deliverStarts()
        val deadline = System.currentTimeMillis() + 5000
        while (seen.none { it.startsWith("JUST_COMPLETED") } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(listOf("PING_RUNNING 0 0", "PING_RUNNING 20 0", "DL_PREPARING 20 3000", "DL_RUNNING 20 3000", "JUST_COMPLETED 20 3000"), seen)
    }
}
