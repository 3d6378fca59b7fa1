/*
 * Holds the current speed-test state and result as mutable fields. It also answers whether a
 * manual task is running by asking the SDK's active-tasks repository. That repository is built
 * from SdkComponents' service locator and mappers when first needed.
 */
package app.speedtest.state

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult
import app.components.SdkComponents
import sdk.data.task.ActiveTasksRepositoryImpl
import sdk.domain.task.ActiveTasksRepository

class SpeedTestTaskState {
    var speedTestState: SpeedTestState? = null
    /**
     * Starts as a fresh NewSdkSpeedTestResult, so readers never get null here, unlike
     * speedTestState.
     */
    var result: NewSdkSpeedTestResult = NewSdkSpeedTestResult()

    fun hasRunningManualTask(): Boolean {
        val serviceLocator = SdkComponents.serviceLocator
        // The repository is created on first use and cached in SdkComponents
        val activeTasksRepository: ActiveTasksRepository = SdkComponents.activeTasksRepository ?: ActiveTasksRepositoryImpl(
            db = serviceLocator.triggerDatabase(),
            taskInfoMapper = SdkComponents.taskInfoMapper,
            jobResultTaskInfoMapper = SdkComponents.jobResultTaskInfoMapper,
            taskTable = serviceLocator.taskTable(),
            taskStatusTable = serviceLocator.taskStatusTable(),
            resultTable = serviceLocator.resultTable()
        ).also {
            SdkComponents.activeTasksRepository = it
        }
        // Returns true only when some active task matches both this exact name and this type. An
        // empty task list gives false.
        return activeTasksRepository.activeTasks().any {
            it.name == "currently_running_tasks" && it.type == "manual"
        }
    }
}
