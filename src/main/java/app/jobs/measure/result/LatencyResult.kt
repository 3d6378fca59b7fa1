package app.jobs.measure.result

import api.secrets.job.JobResult

/**
 * A LATENCY job's result: the lowest endpoint median in ms (-1 with no answered ping, null before
 * any result), each answered endpoint and the endpoint the latency was measured on.
 */
data class LatencyResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
    val connectionId: Int,
    val latency: Int?,
    val results: List<LatencyResultItem>,
    val server: String?
) : JobResult {
    fun copyLatency(id: Long) = copy(id = id)
}

/** One pinged endpoint: its median and its round-trip times in ms. */
data class LatencyResultItem(val url: String, val latency: Float, val samples: List<Float>)
