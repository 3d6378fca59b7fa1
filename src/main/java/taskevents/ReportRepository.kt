/*
 * Relays the service's task and job events to one optional Listener, which translates them into
 * its own callbacks. While no listener is set, every event is silently dropped. Most translations
 * are default methods on Listener, so an implementer only has to write the abstract callbacks.
 */
package taskevents

import app.sdk.core.data.settings.ReportSource
import app.sdk.core.data.settings.SettingsProvider

class ReportRepository(
    val settingsProvider: SettingsProvider
): ReportSource, SettingsProvider.SettingsListener {

    /**
     * Holds a single listener. Assigning a new one replaces the old one, and setting it to null
     * stops all forwarding.
     */
    var listener: Listener? = null

    override fun onTaskStarted(taskId: String) {
        listener?.onTaskStarted(taskId)
    }

    /**
     * A completed task reaches the listener as onJobCompleted, carrying the task's final result
     * data.
     */
    override fun onTaskCompleted(taskId: String, data: String?) {
        listener?.onJobCompleted(taskId, data)
    }

    override fun onFinished() {
        listener?.onFinished()
    }

    override fun onTaskCancelled(taskId: String) {
        listener?.onTaskCancelled(taskId)
    }

    override fun onTaskPaused(taskId: String) {
        listener?.onTaskPaused(taskId)
    }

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

    /**
     * The app side's view of a task (SpeedTestPresenter); the service's events below reach it in
     * these terms.
     */
    interface Listener {
        fun onTaskStarted(taskId: String)
        fun onTaskFailed(taskId: String)
        fun onTaskFinished()
        fun onJobError(taskId: String, jobId: String, errorMessage: String)
        fun onJobProgress(taskId: String, jobId: String, feedbackMessage: String?)
        fun onJobResult(taskId: String, jobId: String, jobResultData: String?)
        fun onJobCompleted(taskId: String, finalResultData: String?)

        /**
         * By default, the service's finish signal becomes onTaskFinished.
         */
        fun onFinished() = onTaskFinished()

        /**
         * By default, a cancellation is reported as a failure, so the listener cannot tell the two
         * apart unless it overrides this method.
         */
        fun onTaskCancelled(taskId: String) = onTaskFailed(taskId)

        /**
         * Pauses are ignored unless this method is overridden.
         */
        fun onTaskPaused(taskId: String) {}

        fun onJobFailed(taskId: String, jobId: String, error: String) = onJobError(taskId, jobId, error)

        /**
         * Task-level progress is ignored by default; only job-level events reach onJobProgress.
         */
        fun onTaskProgress(taskId: String, data: String?) {}

        /**
         * A job's start is reported as job progress, with the start data passed as the feedback
         * message.
         */
        fun onJobStarted(taskId: String, jobId: String, data: String?) = onJobProgress(taskId, jobId, data)

        /**
         * A finished job is reported as a job result, carrying the job's data.
         */
        fun onJobFinished(taskId: String, jobId: String, data: String?) = onJobResult(taskId, jobId, data)
    }
}
