package app.trigger

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.telephony.TelephonyManager
import app.di.ServiceLocator
import com.raltatia.sdk.data.trigger.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Triggers as a task config names them, built by the factory over the device's own state.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerFactoryTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val factory = ServiceLocator(app).getTriggerFactory()

    @Test
    fun configValuesGiveTriggersThatFollowThePlug() {
        val triggers = factory.createTriggers(listOf("on_power_connected", "no_such_trigger", "on_power_disconnected"))
        assertEquals(listOf(TriggerType.ON_POWER_CONNECTED, TriggerType.ON_POWER_DISCONNECTED), triggers.map { it.triggerType })

        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        assertEquals(listOf(true, false), triggers.map { it.matches() })
    }

    @Test
    fun onCallMatchesDuringACallAndIdleDoesNot() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        val triggers = listOf(TriggerType.ON_CALL, TriggerType.ON_IDLE).map { factory.createTrigger(it)!! }
        assertEquals(listOf(true, false), triggers.map { it.matches() })
    }
}
