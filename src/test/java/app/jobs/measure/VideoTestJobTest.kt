package app.jobs.measure

import android.app.Application
import api.core.reporting.CrashReporter
import app.jobs.measure.result.VideoTestResultRecord
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.data.handlers.HandlerFactory
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.network.IpHostDetector
import app.sdk.core.domain.repository.SharedJobDataRepository
import app.video.VideoTestDependencies
import app.video.VideoTestResultProcessor
import app.video.VideoTestSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.sql.DateTimeRepository
import stubs.server.VideoHostServer
import video.VideoPlayerSourceFactory
import video.VideoUrlProvider
import java.util.concurrent.Executor

// With no video binder bound the video job plays its drawn test headless from the video host and
// records the host it played from.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoTestJobTest {
    @Test
    fun theHeadlessVideoTestPlaysFromTheHostAndIsRecorded() {
        val app: Application = RuntimeEnvironment.getApplication()
        val host = VideoHostServer(20000, 1500)
        try {
            val crashReporter = object : CrashReporter { override fun report(message: String) {} }
            val processor = VideoTestResultProcessor()
            val factory = VideoPlayerSourceFactory(app, DateTimeRepository(), EventRecorder(), HandlerFactory(),
                IpHostDetector(), Executor { it.run() })
            val shared = SharedJobDataRepository()
            val callback = JobTestCallback()
            VideoTestJob(VideoTestDependencies(VideoUrlProvider(), crashReporter), shared, processor,
                VideoTestSession(factory, processor), crashReporter, JobIdFactory()).apply {
                jobCallback = callback
                config = JSONObject("""{"settings":{"video_config":{"test_length_ms":1500,
                    "tests":[{"weighting":100,"key":"hosted-RALTATIA","url":"${host.url()}"}]}}}""")
            }.execute(1000L, "video_on_wifi", "data", false)

            assertEquals(listOf("finished"), callback.calls)
            val entry = callback.finished as VideoTestResultRecord.VideoTestResultEntry
            assertEquals("RALTATIA", entry.platform)
            assertEquals("127.0.0.1", entry.ipAddress)
            assertEquals("127.0.0.1", shared.getVideoIpAddress(1000L))
        } finally {
            host.stop()
        }
    }
}
