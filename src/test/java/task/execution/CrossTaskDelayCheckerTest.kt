package task.execution

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import app.components.SdkComponents
import app.di.ServiceLocator
import com.raltatia.sdk.domain.task.ExecutionState
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// A task with a cross-task delay waits while the delay's triggers match and the last task run is
// more recent than the delay.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CrossTaskDelayCheckerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun clearConfig() {
        SdkComponents.lazy.configRepository().config = null
        SdkComponents.lazy.taskRepository().setLastExecutionTime(0)
    }

    @Test
    fun aRecentRunHoldsTheTaskBackUntilTheDelayHasPassed() {
        SdkComponents.lazy.configRepository().config =
            JSONObject("""{"cross_task_delays": [{"triggers": ["on_power_connected"], "delay": 60000}]}""")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        val checker = ServiceLocator.getInstance(app).crossTaskDelayChecker
        val task = Task(1, "delayed", hasCrossTaskDelay = true)

        SdkComponents.lazy.taskRepository().setLastExecutionTime(System.currentTimeMillis())
        assertEquals(ExecutionState.DO_NOTHING, checker.applyCrossTaskDelay(task, ExecutionState.EXECUTE_IMMEDIATELY))
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY, checker.applyCrossTaskDelay(task.copy(hasCrossTaskDelay = false), ExecutionState.EXECUTE_IMMEDIATELY))

        SdkComponents.lazy.taskRepository().setLastExecutionTime(System.currentTimeMillis() - 120_000)
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.applyCrossTaskDelay(task, ExecutionState.EXECUTE_LATER))
    }
}
