package task.execution

import android.app.Application
import app.di.ServiceLocator
import app.jobs.measure.result.PublicIpResult
import app.scheduling.command.SetupCommand
import com.raltatia.sdk.domain.task.TaskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ConfigServer
import java.net.URL

// The task config and the stored tasks: a config from the config server is merged over the bundled one and its
// tasks stored; tasks, job results and config are read back by new objects over the same SQLite (a new process).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskConfigUpdaterTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val serviceLocator = ServiceLocator.getInstance(app)

    @Test
    fun aConfigFromTheServerIsMergedOverTheBundledOneAndItsTasksStored() {
        SetupCommand(serviceLocator).run()
        val server = ConfigServer()
        try {
            serviceLocator.taskConfigUpdater.applyConfig(URL(server.url() + "android/v3/task_config").readText(), false, true)
        } finally {
            server.stop()
        }
        val config = serviceLocator.configRepository.getConfig()
        assertEquals("server", config.id)
        assertEquals(listOf("ip_on_screen_on", "ip_on_wifi", "speed_on_power", "video_on_wifi", "reflection_on_cellular", "manual"),
            config.measurementConfig.taskItemConfigs.map { it.name })
        // The stored seed task now has the server's schedule.
        assertEquals(3, serviceLocator.taskRepository.getTask("ip_on_screen_on")!!.schedule.repeatCount)
        assertEquals(6, serviceLocator.taskRepository.getTaskCount())
    }

    @Test
    fun tasksJobResultsAndConfigSurviveANewProcess() {
        SetupCommand(serviceLocator).run()
        val task = serviceLocator.taskRepository.getTask("ip_on_screen_on")!!
        // The process ends while the task runs and after its job recorded a result.
        serviceLocator.taskRepository.insertScheduledTask(task.copy(state = TaskState.STARTED))
        serviceLocator.jobResultRepository.insertResult(PublicIpResult(1, task.id, task.name, "PUBLIC_IP", "", 0, "127.0.0.1", null))

        val newProcess = ServiceLocator(app)
        newProcess.configRepository.loadConfig()
        assertTrue(newProcess.configRepository.hasValidConfig())
        assertEquals(TaskState.WAITING_FOR_TRIGGERS, newProcess.taskRepository.getTask(task.name)!!.state)
        assertEquals(5, newProcess.taskRepository.getTaskCount())
        assertTrue(newProcess.jobResultRepository.hasResult(task.id, task.name))
    }
}
