package api.secrets.mapper

import api.core.reporting.CrashReporter
import api.secrets.result.JobResult
import com.raltatia.sdk.data.job.JobType
import org.json.JSONException
import org.json.JSONObject

/** Reads a job's result data (JSON) as the task SDK's service reports it. */
class SdkResultMapper(private val crashReporter: CrashReporter?) {

    /** Null for an unknown job id or data that is not a JSON object. */
    fun parse(jobId: String, data: String): JobResult? {
        val jobType = JobType.fromName(jobId) ?: return null
        return try {
            val json = JSONObject(data)
            JobResult(jobType, json.optInt("latency"), json.optLong("speed"), json.optLong("duration"))
        } catch (e: JSONException) {
            crashReporter?.report("Result of $jobId: ${e.message}")
            null
        }
    }
}
