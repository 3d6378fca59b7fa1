/*
 * Runs a manual speed test through an SDK task service and turns its job callbacks into
 * SpeedTestState updates for a listener view. bind wires the settings provider and the inner
 * TaskListener onto sdkTaskUseCase and binds to TaskSdkService. start then finds or builds the
 * "manual" task and binds its intent, and unbind detaches the listener and stops the service.
 * speedTestRepository holds the current state and the accumulated result, which nextState and the
 * callbacks read and overwrite. Callbacks reach the view only after setListener has given it a
 * non-null value.
 */
package app.speedtest

import android.content.Context
import android.content.Intent
import api.secrets.mapper.SdkResultMapper
import api.secrets.result.JobResult
import api.secrets.schedule.TaskSettings
import app.components.SdkComponents
import taskevents.ReportRepository
import app.service.ServiceIntentFactory
import app.sdk.core.data.settings.SettingsWrapper
import app.speedtest.state.SpeedTestTaskState
import app.speedtest.store.TaskInfoStore
import app.speedtest.store.TaskStatusStore
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.data.task.TaskSdkService
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult

/**
 * This is the Presenter class for this screen.
 */
class SpeedTestPresenter(
        private val sdkTaskUseCase: ReportRepository,
        private val sdkResultMapper: SdkResultMapper,
        private val speedTestStateMapper: TaskInfoStore,
        private val speedTestResultMapper: TaskStatusStore,
        private val speedTestRepository: SpeedTestTaskState) : SpeedTestListenerContract {

    private var view: SpeedTestListenerContract.SpeedTestListener? = null
    private val taskListener: TaskListener = TaskListener()

    /**
     * Computes the step after the stored state without storing it, so callers must write it back.
     * UL_RUNNING, any other state and null all map to UL_RUNNING, so repeated stored steps settle
     * there. For example, from DL_PREPARING, four stored calls give DL_RUNNING, UL_PREPARING,
     * UL_STARTED and UL_RUNNING.
     */
    private fun nextState(): SpeedTestState {
        return when(speedTestRepository.speedTestState) {
            SpeedTestState.DL_PREPARING -> SpeedTestState.DL_RUNNING
            SpeedTestState.DL_RUNNING -> SpeedTestState.UL_PREPARING
            SpeedTestState.UL_PREPARING -> SpeedTestState.UL_STARTED
            SpeedTestState.UL_STARTED -> SpeedTestState.UL_RUNNING
            SpeedTestState.UL_RUNNING -> SpeedTestState.UL_RUNNING
            else -> SpeedTestState.UL_RUNNING
        }
    }

    /**
     * Returns true even when no manual task is found or built and nothing is bound.
     */
    override fun start(): Boolean {
        var taskIntent: Intent? = null
        // The stored state is cleared only when no manual task is running, so a run already in
        // progress keeps its state.
        if(!speedTestRepository.hasRunningManualTask())
            speedTestRepository.speedTestState = null
        val sdkConfig = TaskSettings.TASK_CONFIG
        val settingsProvider = sdkTaskUseCase.settingsProvider
        val context: Context = settingsProvider.context
        var manualTask = SdkComponents.lazy.taskRepository().getTask("manual")
        // When the repository has no "manual" task, config is fetched if none exists yet, and the
        // task is then built from the "manual" task config. If that entry is missing, manualTask
        // stays null and no intent is created.
        if (manualTask == null) {
            if (!SdkComponents.lazy.configRepository().hasConfig()) {
                val configUpdater = SdkComponents.lazy.configUpdater()
                configUpdater.update(false)
            }
            val configRepository = SdkComponents.lazy.configRepository()
            val foundTask = configRepository.findTaskConfig("manual")
            manualTask = if (foundTask != null) {
                val taskFactory = SdkComponents.lazy.taskFactory()
                taskFactory.create(foundTask)
            } else {
                null
            }
        }
        if (manualTask != null) {
            taskIntent = ServiceIntentFactory.createTaskIntent(context, manualTask.id, manualTask.name, sdkConfig, false)
        }
        if (taskIntent != null) {
            settingsProvider.bind(taskIntent)
        }
        return true
    }

    override fun setListener(view: SpeedTestListenerContract.SpeedTestListener?) {
        this.view = view
    }

    /**
     * Casts settingsProvider to SettingsWrapper, so any other provider type throws
     * ClassCastException. The provider and taskListener are set up before the service is started
     * and bound.
     */
    override fun bind(context: Context) {
        sdkTaskUseCase.settingsProvider.also {
            it.settingsListener = sdkTaskUseCase
            (it as SettingsWrapper).callback = it.Callback()
            it.owner = sdkTaskUseCase
        }
        sdkTaskUseCase.listener = taskListener
        val settingsProvider = sdkTaskUseCase.settingsProvider
        val binderType = (settingsProvider as SettingsWrapper).binderType
        settingsProvider.bind(TaskSdkService.start(settingsProvider.context, SdkComponents.lazy.binderBundleFactory().createBundle(binderType)))
    }

    /**
     * Clears the listener first so no callbacks reach the view during teardown, then stops the
     * service and unbinds the provider.
     */
    override fun unbind(context: Context) {
        sdkTaskUseCase.listener = null
        val sdkContext = sdkTaskUseCase.settingsProvider.context
        sdkContext.stopService(Intent(sdkContext, TaskSdkService::class.java))
        sdkTaskUseCase.settingsProvider.unbind()
    }

    inner class TaskListener: ReportRepository.Listener {
        override fun onTaskStarted(taskId: String) {
            // Resets the stored result but leaves the stored state unchanged. The view gets a
            // separate empty result instance.
            speedTestRepository.result = NewSdkSpeedTestResult()
            view?.onNewValue3(SpeedTestState.PING_RUNNING, NewSdkSpeedTestResult())

        }
        override fun onTaskFailed(taskId: String) {
            // Does nothing when no state is stored; otherwise the stored state is marked with
            // setDidError and reported together with the current result.
            speedTestRepository.speedTestState?.let {
                it.setDidError()
                view?.onNewValue3(it, speedTestRepository.result)
            }
        }
        override fun onTaskFinished() {}
        override fun onJobError(taskId: String, jobId: String, errorMessage: String) {
            // An error from SEND_RESULTS is handled as completion with empty final data, so the
            // view still receives JUST_COMPLETED.
            if(jobId == "SEND_RESULTS") {
                onJobCompleted(taskId,"")
            }
        }
        override fun onJobProgress(taskId: String, jobId: String, feedbackMessage: String?) {
        }

        override fun onJobResult(taskId: String, jobId: String, jobResultData: String?) {
            // Null data is ignored. Otherwise the parsed job result is merged into the stored
            // result.
            jobResultData?.let {
                val jobResult : JobResult? = sdkResultMapper.parse(jobId, it)
                jobResult?.let { jobResult::class.java }
                // An unknown job id gives null. The merged result is still stored, the state
                // becomes null and the view is not notified.
                val currentJobState:SpeedTestState? =
                         if(jobId == JobType.LATENCY.name) SpeedTestState.PING_RUNNING
                    else if(jobId == JobType.DOWNLOAD_SPEED.name) SpeedTestState.DL_RUNNING
                    else if(jobId == JobType.UPLOAD_SPEED.name) SpeedTestState.UL_RUNNING
                    else if(jobId == JobType.SEND_RESULTS.name) SpeedTestState.JUST_COMPLETED
                    else null

                val r = speedTestResultMapper.map(speedTestRepository.result, jobResult)

                var newState = currentJobState
                currentJobState?.run {
                    when(currentJobState) {
                        SpeedTestState.PING_RUNNING -> {}
                        // Each upload result advances the stored state. From DL_RUNNING it goes to
                        // UL_PREPARING, then UL_STARTED, and then stays at UL_RUNNING.
                        SpeedTestState.UL_RUNNING -> newState = nextState()
                        // The first download result after PING_RUNNING or a null state shows
                        // DL_PREPARING; later ones show DL_RUNNING.
                        SpeedTestState.DL_RUNNING -> { newState = speedTestRepository.speedTestState?.let { when(it) {
                                SpeedTestState.PING_RUNNING -> SpeedTestState.DL_PREPARING
                                else -> SpeedTestState.DL_RUNNING
                            }
                            } ?: SpeedTestState.DL_PREPARING
                        }
                        else -> {}
                    }
                }
                // The repository is updated before the view is notified, so reads from within the
                // callback see the new values.
                speedTestRepository.result = r
                speedTestRepository.speedTestState = newState
                newState?.let { view?.onNewValue3(newState, r) }
            }
        }

        override fun onJobCompleted(taskId: String, finalResultData: String?) {
            // Each step sleeps 500 ms on the calling thread, so going from DL_RUNNING to
            // UL_RUNNING blocks for about 1.5 s.
            if (speedTestRepository.speedTestState == SpeedTestState.DL_RUNNING) {
                // Steps through the remaining states until the upload is shown as running
                var newState = SpeedTestState.DL_RUNNING
                while(newState != SpeedTestState.UL_RUNNING) {
                    newState = nextState()
                    speedTestRepository.speedTestState = newState
                    Thread.sleep(500)
                    view?.onNewValue3(newState, speedTestRepository.result)
                    "New state is $newState"
                }
            }
            view?.onNewValue3(SpeedTestState.JUST_COMPLETED, speedTestRepository.result)
            // Cleared after the final notification, so nextState and the next run start without a
            // stored state.
            speedTestRepository.speedTestState = null

        }
    }
}
