package task.execution

import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import app.di.ServiceLocator
import com.raltatia.sdk.domain.task.ExecutionState
import sdk.core.lib.task.config.ConfigResult
import sdk.core.lib.task.mapper.config.ConfigMapper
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

    private val serviceLocator = ServiceLocator.getInstance(app)

    @Test
    fun aRecentRunHoldsTheTaskBackUntilTheDelayHasPassed() {
        serviceLocator.configRepository.saveConfig(
            ConfigMapper().map("""{"cross_task_delays": [{"triggers": ["on_power_connected"], "delay": 60000}]}""") as ConfigResult.Success)
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        val checker = serviceLocator.crossTaskDelayChecker
        val task = Task(1, "delayed", hasCrossTaskDelay = true)

        serviceLocator.taskRepository.setLastIntensiveTaskRunTime(System.currentTimeMillis())
        assertEquals(ExecutionState.DO_NOTHING, checker.applyCrossTaskDelay(task, ExecutionState.EXECUTE_IMMEDIATELY))
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY, checker.applyCrossTaskDelay(task.copy(hasCrossTaskDelay = false), ExecutionState.EXECUTE_IMMEDIATELY))

        serviceLocator.taskRepository.setLastIntensiveTaskRunTime(System.currentTimeMillis() - 120_000)
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, checker.applyCrossTaskDelay(task, ExecutionState.EXECUTE_LATER))
    }
}
