package app.jobs.measure

import android.app.Application
import api.secrets.TaskSdk
import app.sdk.core.domain.job.JobIdFactory
import lib.sdk.shared.base.SdkDependencies
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.DataServer
import app.di.ServiceLocator
import app.jobs.measure.result.LatencyResult

// SEND_RESULTS sends nothing without a client key, and a task's results leave job_results only once
// the data server took them.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SendResultsJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = DataServer("client-1", "hmac")
    private val results = ServiceLocator.getInstance(app).jobResultRepository

    @After
    fun stop() {
        server.stop()
        SdkDependencies.INSTANCE.setApiSecret(null)
    }

    private fun send(): List<String> {
        val callback = JobTestCallback()
        SendResultsJob(results, JobIdFactory()).apply { jobCallback = callback }.execute(1L, "speed_on_power", "", false)
        return callback.calls
    }

    @Test
    fun resultsWaitUntilTheDataServerTakesThem() {
        results.insertResult(LatencyResult(1, 2, "speed_on_power", "LATENCY", "", 0, 0, 12, emptyList(), null))
        SdkDependencies.INSTANCE.setApiSecret(null)
        assertEquals(listOf("error"), send())
        assertEquals(0, server.received.size)

        TaskSdk.initialise(app, ownClientKey("client-1", "secret", "hmac", "code", server.url(), server.url(), server.url()))
        server.status = 503
        assertEquals(listOf("error"), send())
        assertEquals(listOf(1L), results.getResultIdsForTask("speed_on_power"))

        server.status = 200
        assertEquals(listOf("finished"), send())
        assertEquals(12, server.received.last().body.getJSONArray("results").getJSONObject(0).getJSONObject("result").getInt("latency"))
        assertEquals(emptyList<Long>(), results.getResultIdsForTask("speed_on_power"))
    }
}
