package app.sdk.core.domain.job

import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import task.execution.Task

/** One step of a task (latency, download, send results ...); TaskExecutor runs a task's jobs in order. */
abstract class BaseJob {
    abstract val jobName: String
    var task: Task? = null
    /** The task's entry in the task config, set before the job runs. */
    var config: JSONObject? = null

    open fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {}
}

/** Makes the job of a type a task config names; null for a type no job is built for. */
fun interface JobFactory {
    fun create(jobType: JobType): BaseJob?
}
