/*
 * Looks up the device's public IPv4 and IPv6 addresses when IP collection is enabled in the
 * measurement config, and saves a lookup record for a valid IPv4 result; when collection is off it
 * clears the stored IP data instead. In both cases it completes the job and then hands a
 * PublicIpResult with both addresses and the request time to the job callback.
 */
package app.jobs.measure

import app.jobs.measure.result.PublicIpResult
import app.sdk.core.domain.config.IpLookupRecord
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.repository.DeviceIpRepository
import app.networkstate.NetworkStateRepository
import com.raltatia.sdk.data.job.JobType
import repository.sql.DateTimeRepository

class PublicIpJob(
    private val deviceIpRepository: DeviceIpRepository,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory) {

    /**
     * Taken at the start of execute, before any lookup, so it marks when the request began and
     * also becomes the saved record's creation time.
     */
    private var requestTimeMillis = 0L
    private var publicIpV4: String? = null
    /**
     * When collection is disabled these keep their earlier values, which are null on a fresh
     * instance.
     */
    private var publicIpV6: String? = null
    override val jobName: String = JobType.PUBLIC_IP.name

    override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        super.execute(executionTime, taskName, dataEndpoint, isTestTask)
        requestTimeMillis = dateTimeRepository.currentTimeMillis()

        if (getMeasurementConfig().config.ipCollection.enabled) {
            publicIpV4 = deviceIpRepository.getPublicIpV4()
            publicIpV6 = deviceIpRepository.getPublicIpV6()

            val ipLookupRecord = IpLookupRecord(
                networkGroup = networkStateRepository.getNetworkGroup(),
                ipV4 = publicIpV4,
                createdAtLong = requestTimeMillis
            )
            // Only the IPv4 address goes into the lookup record, so IPv6 is reported in the result
            // but never saved here.
            if (ipLookupRecord.isValid) {
                deviceIpRepository.saveIpLookup(ipLookupRecord)
            }
        } else {
            deviceIpRepository.clear()
        }

        super.completeJob(executionTime, taskName)

        val publicIpResult = PublicIpResult(
            recordId = resultId(),
            executionTimeInMillis = id,
            taskName = taskName,
            jobType = JobType.PUBLIC_IP.name,
            dataEndpoint = this.dataEndpoint,
            requestTimeInMillis = requestTimeMillis,
            publicIpV4 = publicIpV4,
            publicIpV6 = publicIpV6
        )
        "onFinish with publicIpResult: $publicIpResult".logInfo()

        jobCallback?.onJobFinished(jobName, publicIpResult)
    }
}
