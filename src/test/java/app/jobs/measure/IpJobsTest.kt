package app.jobs.measure

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import api.secrets.repository.LocationRepository
import app.jobs.measure.result.PublicIpResult
import app.location.LocationValidator
import app.networkstate.NetworkStateRepository
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.repository.DeviceIpRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import repository.sql.DateTimeRepository
import stubs.server.IpEchoServer

// The public-IP job asks the IP echo for the address and keeps it for the Wi-Fi group; the
// fresh-location-or-IP job then passes on that IP alone, and fails with neither.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IpJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val echo = IpEchoServer()
    private val ipRepository = DeviceIpRepository(app, echo.url(), "")

    @After
    fun stopEcho() = echo.stop()

    private fun freshJob() = FreshLocationOrIpJob(DateTimeRepository(), LocationValidator(60_000),
        LocationRepository(app), ipRepository, JobIdFactory())

    @Test
    fun thePublicIpFromTheEchoMakesTheWifiIpFresh() {
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        val ipCallback = JobTestCallback()
        PublicIpJob(ipRepository, DateTimeRepository(), NetworkStateRepository(app), JobIdFactory())
            .apply { jobCallback = ipCallback }
            .execute(1000L, "ip_on_screen_on", "data", false)

        val result = ipCallback.finished as PublicIpResult
        assertEquals("127.0.0.1", result.publicIpV4)
        assertEquals(null, result.publicIpV6)

        val freshCallback = JobTestCallback()
        freshJob().apply { jobCallback = freshCallback }.execute(2000L, "ip_on_screen_on", "data", false)
        assertEquals(listOf("finished"), freshCallback.calls)
    }

    @Test
    fun withoutLocationOrStoredIpTheFreshnessJobFails() {
        val callback = JobTestCallback()
        freshJob().apply { jobCallback = callback }.execute(2000L, "ip_on_screen_on", "data", false)
        assertEquals(listOf("error"), callback.calls)
    }
}
