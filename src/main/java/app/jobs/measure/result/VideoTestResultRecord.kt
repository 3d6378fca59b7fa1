package app.jobs.measure.result

import api.secrets.job.JobResult

/** The video job's records. */
sealed class VideoTestResultRecord {
    fun copyWithId(id: Long): JobResult = when (this) {
        is VideoTestResultEntry -> copy(recordId = id)
    }

    /** One played video test; -1, "" and false stand for a figure this job does not measure. */
    data class VideoTestResultEntry(
        val recordId: Long,
        val executionTimeInMillis: Long,
        override val taskName: String,
        override val jobType: String,
        val dataEndpoint: String,
        val startTime: Long,
        val testLength: Long,
        val endTime: Long,
        val initialBufferingTime: Long,
        val stallingTime: Long,
        val stallingCount: Long,
        val playingTime: Long,
        val profile: String,
        val resolution: String,
        val platform: String,
        val videoId: String,
        val videoUrl: String,
        val timeToFirstFrame: Long,
        val testCompleted: Boolean,
        val events: String,
        val aborted: Boolean,
        val host: String,
        val ipAddress: String,
        val bytesDownloaded: Long,
        val bytesUploaded: Long,
        val networkOperator: String,
        val networkType: Int,
        val signalStrength: Int,
        val cellId: String,
        val lac: Int,
        val mcc: Int,
        val latitude: Double,
        val longitude: Double,
        val accuracy: Double,
        val batteryLevel: Int,
        val wifiRssi: Int,
        val wifiFrequency: Int,
        val ssid: String,
        val connectionId: Int,
        val timeOffset: Long
    ) : VideoTestResultRecord(), JobResult {
        override val id get() = recordId
        override val taskId get() = executionTimeInMillis
    }
}
