package app.network.format

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.telephony.TelephonyManager
import app.connection.ConnectionSnapshot
import meteor.test.and.grade.internet.connection.speed.connectivity.NetworkUiStateLiveData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkInfo

// The speed-test tab's connection label follows the active connection.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ConnectionLabelTest {

    @Test
    fun labelFollowsTheActiveConnection() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setNetworkOperatorName("Carrier")
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED))
        val state = NetworkUiStateLiveData(app, telephony, connectivity, null, ConnectionSnapshot())
        val labels = ArrayList<String>()
        state.observeForever { labels.add(ConnectionLabels.getConnectionLabel(app, it)) }

        shadowOf(connectivity).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Cellular: Carrier | 4G", "No connection"), labels)
    }
}
