package app.jobs.measure

import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.location.LocationValidator
import api.secrets.repository.LocationRepository
import app.sdk.core.domain.repository.DeviceIpRepository
import com.raltatia.sdk.data.job.JobType
import org.json.JSONException
import org.json.JSONObject
import repository.sql.DateTimeRepository

/**
 * Checks whether the device has a valid location OR a recently collected public ip.
 * A valid ip is one whose collection time is not older than the configured time frame.
 * The job times out when neither of them is available.
 */
class FreshLocationOrIpJob internal constructor(
        private val dateTimeRepository: DateTimeRepository,
        private val locationValidator: LocationValidator,
        private val locationRepository: LocationRepository,
        private val devicePublicIpRepository: DeviceIpRepository,
        jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {
    override val jobName: String = JobType.FRESH_LOCATION_OR_WIFI_IP.name

    override fun execute(startTimeMillis: Long, taskName: String, dataEndpoint: String, cancelable: Boolean) {
        super.execute(startTimeMillis, taskName, dataEndpoint, cancelable)

        // Fetch location
        val isLocationHealthy = locationRepository.getLastLocation()
                .run { locationValidator.isValid(this) }

        // Fetch IP collection timestamp
        val isIpHealthy = devicePublicIpRepository.getPublicIpData()
            ?.takeIf(String::isNotBlank)
            ?.run {
                // A payload that is not JSON, lacks key "1" or "time", or has a non-object under
                // "1" counts as no timestamp, so the ip is treated as stale instead of failing the
                // job.
                try {
                    val timestamp: Long? = JSONObject(this)
                        .getJSONObject("1")
                        .getLong("time")
                        .takeIf { it > 0 }

                    timestamp
                } catch (e: JSONException) {
                    null
                }
            }
            ?.run {
                // Fresh when collected within the freshness window, e.g. now 1,000,000 and window
                // 600,000 accepts any time from 400,000 on; a missing or non-positive time falls
                // through to false.
                this >= (dateTimeRepository.currentTimeMillis() - getMeasurementConfig().config.backgroundConfig.publicIpFreshnessMs)
            } ?: false

        // Either source alone is enough; only when both are missing does the job time out and
        // report an error.
        if (!isLocationHealthy && !isIpHealthy) {
            super.onTimeout(startTimeMillis, taskName)
            jobCallback?.onJobError(jobName, "[$taskName:$startTimeMillis] Does not have a recent location or recent public ip")
        } else {
            super.completeJob(startTimeMillis, taskName)
            jobCallback?.onJobFinished(jobName, null)
        }
    }
}
