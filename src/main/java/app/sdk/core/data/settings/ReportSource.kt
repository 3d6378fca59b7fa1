package app.sdk.core.data.settings

/** The task and job events the task SDK's service reports to the app side. */
interface ReportSource {
    fun onTaskStarted(taskId: String)
    fun onTaskCompleted(taskId: String, data: String?)
    fun onFinished()
    fun onTaskCancelled(taskId: String)
    fun onTaskPaused(taskId: String)
    fun onJobFailed(taskId: String, jobId: String, error: String)
    fun onTaskProgress(taskId: String, data: String?)
    fun onJobStarted(taskId: String, jobId: String, data: String?)
    fun onJobFinished(taskId: String, jobId: String, data: String?)
}
