package api.secrets.result

import com.raltatia.sdk.data.job.JobType

/**
 * One job's result as the speed test reads it: latency in ms, speed and duration of a download or
 * upload job (0 where the job does not measure it).
 */
class JobResult(
    val jobType: JobType,
    val latency: Int,
    val speed: Long,
    val duration: Long
)
