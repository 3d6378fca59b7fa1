package taskevents

import app.sdk.core.data.settings.ReportSource
import app.sdk.core.data.settings.SettingsProvider

/**
 * Relays each task and job event to the current listener, if one is set.
 */
class ReportRepository(
    private val sdkServiceDataSource: SettingsProvider<ReportSource>
): ReportSource, SettingsProvider.SettingsListener {

    /**
     * While this is null, every event below is silently dropped.
     */
    private var listener: TaskEventListener? = null

    override fun onFinished() {
        listener?.onFinished()
    }

    override fun onTaskCancelled(taskId: String) {
        listener?.onTaskCancelled(taskId)
    }

    override fun onTaskPaused(taskId: String) {
        listener?.onTaskPaused(taskId)
    }

    /**
     * Ids, error text and data are passed through unchanged in every relayed event.
     */
    override fun onJobFailed(taskId: String, jobId: String, error: String) {
        listener?.onJobFailed(taskId, jobId, error)
    }

    override fun onTaskProgress(taskId: String, data: String?) {
        listener?.onTaskProgress(taskId, data)
    }

    override fun onJobStarted(taskId: String, jobId: String, data: String?) {
        listener?.onJobStarted(taskId, jobId, data)
    }

    override fun onJobFinished(taskId: String, jobId: String, data: String?) {
        listener?.onJobFinished(taskId, jobId, data)
    }

    interface TaskEventListener {
        fun onFinished()

        fun onTaskCancelled(taskId: String)

        fun onTaskPaused(taskId: String)

        fun onJobFailed(taskId: String, jobId: String, error: String)

        fun onTaskProgress(taskId: String, data: String?)

        fun onJobStarted(taskId: String, jobId: String, data: String?)

        fun onJobFinished(taskId: String, jobId: String, data: String?)
    }
}
