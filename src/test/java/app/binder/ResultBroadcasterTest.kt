package app.binder

import android.app.Application
import app.sdk.core.domain.job.JobResult
import app.sdk.core.domain.mapper.VideoResourceMapper
import app.sdk.core.domain.mapper.VideoTestDataMapper
import app.sdk.core.service.task.TaskExecuteExponentialBackoff
import com.raltatia.sdk.ui.binder.BinderType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import repository.sql.DateTimeRepository

// The result binder passes job progress on to its listeners, dropping repeats and updates within
// 50 ms of the last one sent.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ResultBroadcasterTest {
    private fun result(value: String) = object : JobResult {
        override fun id() = "LATENCY"
        override fun value() = value
    }

    @Test
    fun repeatsAndUpdatesWithin50msAreDropped() {
        val received = mutableListOf<String>()
        val broadcaster = BinderFactory(DateTimeRepository(), VideoTestDataMapper(), VideoResourceMapper())
            .createBinder(BinderType.JOB_RESULT) as ResultBroadcaster
        broadcaster.addListener(object : TaskExecuteExponentialBackoff {
            override fun onResultUpdated(taskId: String, jobId: String, progress: String) { received += progress }
            override fun onTaskComplete(taskId: String, jobId: String, result: String) { received += "complete $result" }
            override fun onTaskError(taskId: String, jobId: String, error: String) {}
            override fun onResultReceived(id: String, value: String) {}
            override fun reset(jobId: String) {}
        })

        broadcaster.onResultUpdated("manual", "LATENCY", result("10"))
        broadcaster.onResultUpdated("manual", "LATENCY", result("11"))
        Thread.sleep(60)
        broadcaster.onResultUpdated("manual", "LATENCY", result("11"))
        broadcaster.onResultUpdated("manual", "LATENCY", result("11"))
        broadcaster.onTaskComplete("manual", "LATENCY", result("12"))
        assertEquals(listOf("10", "11", "complete 12"), received)
    }
}
