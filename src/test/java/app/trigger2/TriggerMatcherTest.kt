package app.trigger2

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import app.di.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import task.execution.Task

// A task matches only while every one of its triggers does.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TriggerMatcherTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun taskMatchesOnlyWhenAllItsTriggersMatch() {
        val triggers = ServiceLocator(app).getTriggerFactory().createTriggers(listOf("on_screen_on", "on_power_connected"))
        val task = Task(id = 1, name = "speed", triggers = triggers)
        val matches = mutableListOf(TriggerMatcher().matchesTask(task))

        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB))
        matches += TriggerMatcher().matchesTask(task)

        assertEquals(listOf(false, true), matches)
    }
}
