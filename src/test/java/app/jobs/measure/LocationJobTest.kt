package app.jobs.measure

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import api.secrets.repository.LocationRepository
import app.location.LocationValidator
import app.sdk.core.domain.job.JobIdFactory
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import kotlin.concurrent.thread

// With no recent fix the location job asks for an update and completes when one arrives.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocationJobTest {
    @Test
    fun aLocationArrivingWhileWaitingCompletesTheJob() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val callback = JobTestCallback()
        val job = LocationJob("LOCATION", true, LocationRepository(app), LocationValidator(60_000), JobIdFactory())
        job.jobCallback = callback
        job.config = JSONObject("""{"settings":{"location_timeout_ms":10000}}""")
        val runner = thread { job.execute(1000L, "video_on_wifi", "data", false) }

        val manager = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val deadline = System.currentTimeMillis() + 5000
        while (runner.isAlive && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            manager.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis()
            })
            shadowOf(Looper.getMainLooper()).idle()
        }
        runner.join(1000)
        assertEquals(listOf("finished"), callback.calls)
    }
}
