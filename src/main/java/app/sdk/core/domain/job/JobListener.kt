package app.sdk.core.domain.job

/** A job result as the binders pass it on: its id and its value as text. */
interface JobResult {
    fun id(): String
    fun value(): String
}

/** Hears a task's job results as they come. */
interface JobListener<T> {
    fun onResultUpdated(taskId: String, jobId: String, result: T)
    fun onTaskComplete(taskId: String, jobId: String, result: T?)
    fun onTaskError(taskId: String, jobId: String, error: String)
    fun onResult(id: String, result: T)
    fun reset(jobId: String)
}
