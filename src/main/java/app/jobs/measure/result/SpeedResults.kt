package app.jobs.measure.result

import api.secrets.job.JobResult

/** A DOWNLOAD_SPEED job's result: speed in kbit/s over the transfer's duration in ms. */
data class DownloadResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
    val speed: Long,
    val duration: Long
) : JobResult {
    fun copyDownload(id: Long) = copy(id = id)
}

/** An UPLOAD_SPEED job's result: speed in kbit/s over the transfer's duration in ms. */
data class UploadResult(
    override val taskId: Long,
    override val id: Long,
    override val taskName: String,
    override val jobType: String,
    val dataEndpoint: String,
    val timeOfResult: Long,
    val speed: Long,
    val duration: Long
) : JobResult {
    fun copyUpload(id: Long) = copy(id = id)
}
