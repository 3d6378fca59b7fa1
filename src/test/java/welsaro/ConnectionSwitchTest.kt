package welsaro

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.networkstate.NetworkStateRepository
import app.sdk.core.data.telephony.TelephonyFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

// The switch code follows the connection: 0 until it changes, 9 onto Wi-Fi, 13 off it.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConnectionSwitchTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private fun connect(transport: Int) = shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork,
        ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })

    @Test
    fun movingOntoAndOffWifiGivesItsCodes() {
        connect(NetworkCapabilities.TRANSPORT_CELLULAR)
        val switch = ConnectionSwitchFactory(NetworkStateRepository(app), TelephonyFactory(app)).createTracker()
        assertEquals(0, switch.refreshGeneration())
        connect(NetworkCapabilities.TRANSPORT_WIFI)
        assertEquals(9, switch.refreshGeneration())
        connect(NetworkCapabilities.TRANSPORT_CELLULAR)
        assertEquals(13, switch.refreshGeneration())
    }
}
