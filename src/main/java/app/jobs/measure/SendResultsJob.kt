package app.jobs.measure

import api.secrets.model.ApiSecret
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.helpers.getHttpClient
import app.util.RequestUtils
import com.raltatia.sdk.data.job.JobType
import lib.sdk.shared.base.SdkDependencies
import okhttp3.HttpUrl
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import api.secrets.job.JobResult
import app.jobs.measure.result.resultJson
import sdk.core.lib.task.repository.JobResultRepository
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

/**
 * SEND_RESULTS: sends the task's results waiting in job_results to the data endpoint of the client
 * key (android/v3/task) as the SDK's uploads go: gzip JSON with the client id and the body's
 * signature. What the server took leaves the table; without a client key's credentials nothing is sent.
 */
class SendResultsJob(
    private val jobResultRepository: JobResultRepository,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {
    override val jobName: String = JobType.SEND_RESULTS.name

    override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        super.execute(executionTime, taskName, dataEndpoint, isTestTask)
        val secret = SdkDependencies.INSTANCE.getApiSecret()
        // The task's results of each run that waits to be sent.
        val rows = jobResultRepository.getResultsForTasks(jobResultRepository.getResultIdsForTask(taskName))
        val error = when {
            secret == null -> "no client key"
            rows.isEmpty() -> null
            else -> send(secret, rows)
        }
        super.completeJob(executionTime, taskName)
        if (error == null) jobCallback?.onJobFinished(jobName, null) else jobCallback?.onJobError(jobName, "$jobName: $error")
    }

    /** Null once the server took the results, else what went wrong. */
    private fun send(secret: ApiSecret, rows: List<JobResult>): String? {
        val results = JSONArray(rows.map { JSONObject().put("job_name", it.jobType).put("result", resultJson(it)) })
        val body = JSONObject().put("task_name", taskName).put("results", results)
        val bytes = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(body.toString().toByteArray()) } }.toByteArray()
        val url = HttpUrl.parse(secret.dataEndpoint)?.newBuilder()?.addPathSegments("android/v3/task")?.build()
            ?: return "no data endpoint"
        val request = Request.Builder().url(url)
            .header("Content-Encoding", "gzip")
            .header("Accept", "*/*")
            .addHeader("X-CLIENT-ID", secret.id)
            .post(RequestUtils.createBody(bytes))
        RequestUtils.signRequest(bytes, request, secret.hmac)
        return try {
            getHttpClient().newCall(request.build()).execute().use { response ->
                if (response.isSuccessful) null.also { jobResultRepository.deleteResults(rows.map { it.id }) } else "data server answered ${response.code()}"
            }
        } catch (e: IOException) {
            e.toString()
        }
    }
}
