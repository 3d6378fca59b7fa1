package app.sdk.core.service.task

import android.os.Binder

/** The task service's binders. */
object TaskCallbacks {
    /** The result binder a bound client registers its listeners with. */
    abstract class Callback : Binder() {
        abstract fun addListener(listener: TaskExecuteExponentialBackoff?)
        abstract fun removeListener(listener: TaskExecuteExponentialBackoff?)
    }
}

/** A bound client's listener of job results (values as text). */
interface TaskExecuteExponentialBackoff {
    fun onResultUpdated(taskId: String, jobId: String, progress: String)
    fun onTaskComplete(taskId: String, jobId: String, result: String)
    fun onTaskError(taskId: String, jobId: String, error: String)
    fun onResultReceived(id: String, value: String)
    fun reset(jobId: String)
}

/** The binder a bound client runs jobs' UI parts through. */
abstract class ResultBinder : Binder()

/** Hears the video test the video binder is asked to play, and its end. */
interface VideoTestListener {
    fun onVideoTestDetails(videoTestDetails: app.sdk.core.domain.video.VideoTestDetails)
    fun onTestFinished()
}
