package app.sdk.core.domain.job

import android.util.Log
import com.raltatia.sdk.data.job.JobType
import org.json.JSONObject
import task.execution.Task
import java.util.concurrent.atomic.AtomicLong

/** One step of a task (latency, download, send results ...); TaskExecutor runs a task's jobs in order. */
abstract class BaseJob(private val jobIdFactory: JobIdFactory = JobIdFactory()) {
    abstract val jobName: String
    var task: Task? = null
    /** The task's entry in the task config, set before the job runs. */
    var config: JSONObject? = null
    var jobCallback: JobCallback? = null

    /** The run's execution time, its task and where its results go; set when the job starts. */
    var id = 0L
    var jobId = 0L
    var taskName = ""
    var dataEndpoint = ""
    /** True from the start of a run until it completes, times out or is stopped. */
    @Volatile var jobEnabled = false
    /** Whether the task SDK's service is bound, so a job can run through its binders. */
    var serviceAvailable = false
    val taskId: Long get() = task?.id ?: -1L

    open fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        id = executionTime
        jobId = jobIdFactory.newId()
        this.taskName = taskName
        this.dataEndpoint = dataEndpoint
        jobEnabled = true
        "[$taskName:$executionTime] start $jobName".logInfo()
    }

    open fun completeJob(jobStartTimeMillis: Long, taskName: String) {
        jobEnabled = false
        "[$taskName:$jobStartTimeMillis] $jobName complete".logInfo()
    }

    open fun onTimeout(jobStartTimeMillis: Long, taskName: String) {
        jobEnabled = false
        "[$taskName:$jobStartTimeMillis] $jobName timed out".logInfo()
    }

    open fun onCancel(executionTime: Long, taskName: String) {
        jobEnabled = false
    }

    /** The job's measurement settings from its task's config entry. */
    fun getMeasurementConfig(): MeasurementConfig = MeasurementConfig(config ?: JSONObject())

    /** A new id for a result record of this job. */
    fun resultId(): Long = jobIdFactory.newId()

    protected fun String.logInfo() {
        Log.i("BaseJob", this)
    }
}

/** Hears a job's partial and final results and its errors. */
interface JobCallback {
    fun onJobResult(jobName: String, result: Any?)
    fun onJobFinished(jobName: String, result: Any?)
    fun onJobError(jobName: String, message: String)
}

/** Gives job runs, result records and task runs ids, unique in the process and not below the current time. */
open class JobIdFactory {
    open fun newId(): Long = last.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }

    companion object {
        private val last = AtomicLong()
    }
}

/** Makes the job of a type a task config names; null for a type no job is built for. */
fun interface JobFactory {
    fun create(jobType: JobType): BaseJob?
}
