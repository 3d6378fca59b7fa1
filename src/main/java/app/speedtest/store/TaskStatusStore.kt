package app.speedtest.store

import api.secrets.result.JobResult
import com.raltatia.sdk.data.job.JobType
import meteor.test.and.grade.internet.connection.speed.feature.speedtest.model.NewSdkSpeedTestResult

/** Puts each job's result into the new-flow speed test's result, one per graph (ResultFactory). */
class TaskStatusStore {

    /** Latency, download and upload results fill their fields; other jobs leave the result as it is. */
    fun map(result: NewSdkSpeedTestResult, jobResult: JobResult?): NewSdkSpeedTestResult {
        when (jobResult?.jobType) {
            JobType.LATENCY -> result.latency = jobResult.latency
            JobType.DOWNLOAD_SPEED -> { result.downloadSpeed = jobResult.speed; result.downloadTestDuration = jobResult.duration }
            JobType.UPLOAD_SPEED -> { result.uploadSpeed = jobResult.speed; result.uploadTestDuration = jobResult.duration }
            else -> {}
        }
        return result
    }
}
