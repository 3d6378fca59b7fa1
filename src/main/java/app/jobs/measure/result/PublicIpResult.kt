package app.jobs.measure.result

/** The public addresses a PUBLIC_IP job asked for, and when it asked. */
data class PublicIpResult(
    val recordId: Long,
    val executionTimeInMillis: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val requestTimeInMillis: Long,
    val publicIpV4: String?,
    val publicIpV6: String?
)
