package app.jobs.measure.result

import api.secrets.job.JobResult

/** The public addresses a PUBLIC_IP job asked for, and when it asked. */
data class PublicIpResult(
    val recordId: Long,
    val executionTimeInMillis: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    val requestTimeInMillis: Long,
    val publicIpV4: String?,
    val publicIpV6: String?
) : JobResult {
    override val id get() = recordId
    override val taskId get() = executionTimeInMillis
    fun copyPublicIp(id: Long) = copy(recordId = id)
}
