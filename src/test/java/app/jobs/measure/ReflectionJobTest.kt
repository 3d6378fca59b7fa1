package app.jobs.measure

import android.app.Application
import app.core.DeviceSdk
import app.jobs.measure.result.ReflectionResult
import app.sdk.core.common.ParentApplication
import app.sdk.core.domain.job.JobIdFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.sql.DateTimeRepository

// The reflection job reflects what its task's config names; without a config it records the error.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReflectionJobTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun run(settings: String): ReflectionResult {
        val callback = JobTestCallback()
        ReflectionJob(app, DateTimeRepository(), DeviceSdk(), "1", ParentApplication(app), 1, JobIdFactory()).apply {
            jobCallback = callback
            config = JSONObject("""{"settings":$settings}""")
        }.execute(1000L, "reflection_on_cellular", "data", false)
        assertEquals(listOf("result", "finished"), callback.calls)
        return callback.finished as ReflectionResult
    }

    @Test
    fun theConfiguredObjectIsReflected() {
        val config = """{"reflection_config":{"scope":{"collect_only_public_methods_and_fields":true,
            "collect_static_methods_and_fields":false,"collect_only_zero_argument_methods":true,
            "run_sensor_scan":false,"run_network_capabilities":false,"services":[],"objects":["android.graphics.Rect"]},
            "privacy_safeguards":{"method_pattern_whitelist":["wid.*"],"method_pattern_blacklist":[],"field_pattern_blacklist":[]},
            "size_safeguards":{"max_recursion_level":2,"max_number_of_elements":10000,"max_string_length":100000}}}"""
        val result = run(config)
        assertTrue(JSONObject(result.reflectorResults).getJSONObject("classes").has("Rect"))
    }

    @Test
    fun withoutConfigTheErrorIsRecorded() {
        assertEquals("""{"ERROR":"CONFIGURATION_NOT_PROVIDED"}""", run("{}").reflectorResults)
    }
}
