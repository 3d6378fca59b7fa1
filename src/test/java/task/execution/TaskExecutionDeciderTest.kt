package task.execution

import android.app.Application
import app.di.ServiceLocator
import app.scheduling.command.ConsentCommand
import app.scheduling.command.SetupCommand
import com.raltatia.sdk.domain.task.ExecutionState
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

// What TaskExecutionDecider says when a screen-on task's trigger fires: a task that needs consent waits for it, one
// before its allowed time and one that has run its repeat count do nothing, and each runs once that no longer holds.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskExecutionDeciderTest {

    private val serviceLocator = ServiceLocator.getInstance(RuntimeEnvironment.getApplication())

    @Before
    fun enable() = SetupCommand(serviceLocator).run()

    /** Stores task "t" (screen on, PUBLIC_IP) with these config keys, run executionCount times, and decides its state. */
    private fun decide(key: String, value: Any, executionCount: Int = 0): ExecutionState {
        serviceLocator.taskRepository.getTask("t")?.let { serviceLocator.taskRepository.deleteScheduledTask(it) }
        val task = serviceLocator.taskConfigScheduler.create(
            JSONObject("""{"name": "t", "triggers": ["on_screen_on"], "jobs": ["PUBLIC_IP"]}""").put(key, value))
        serviceLocator.taskRepository.insertScheduledTask(task.copy(schedule = task.schedule.copy(executionCount = executionCount)))
        return serviceLocator.taskExecutionDecider.decideState(serviceLocator.taskRepository.getTask("t")!!, false)
    }

    @Test
    fun aTaskThatNeedsConsentWaitsUntilConsentIsStored() {
        assertEquals(ExecutionState.DO_NOT_HAVE_CONSENT, decide("requires_consent", true))
        ConsentCommand(serviceLocator, true).run()
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide("requires_consent", true))
    }

    @Test
    fun aTaskBeforeItsAllowedTimeDoesNothing() {
        assertEquals(ExecutionState.DO_NOTHING, decide("allowed_time", System.currentTimeMillis() + 60_000))
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide("allowed_time", System.currentTimeMillis() - 60_000))
    }

    @Test
    fun aTaskThatHasRunItsRepeatCountDoesNothing() {
        assertEquals(ExecutionState.DO_NOTHING, decide("repeat_count", 2, executionCount = 2))
        assertEquals(ExecutionState.EXECUTE_IMMEDIATELY_IGNORE_DELAY, decide("repeat_count", 2, executionCount = 1))
    }
}
