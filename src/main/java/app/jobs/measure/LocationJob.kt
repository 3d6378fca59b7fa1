/*
 * Waits for a valid device location before completing. A valid last-known location is used at
 * once. Otherwise the job registers as a listener, requests an update and waits on a lock until
 * onLocationUpdated notifies it or the timeout passes. The timeout is the cancelable one when the
 * job runs as cancelable. A valid location then completes the job; otherwise failOnTimeout chooses
 * between an error and plain completion.
 */
package app.jobs.measure

import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.location.LocationValidator
import android.location.Location as DeviceLocation
import api.secrets.repository.LocationRepository

/**
 * Waits for a recent device location and completes once one is available
 */
class LocationJob internal constructor(
        private val name: String,
        private val failOnTimeout: Boolean,
        private val locationRepository: LocationRepository,
        private val locationValidator: LocationValidator,
        jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), LocationRepository.LocationRepositoryListener {

    /**
     * execute waits on this monitor and onLocationUpdated notifies it.
     */
    private val lock = Object()

    private var deviceLocation: DeviceLocation? = null

    override val jobName: String
        get() = name

    override fun onLocationUpdated(deviceLocation: DeviceLocation) {
        this.deviceLocation = deviceLocation

        // notify must hold the monitor; it wakes execute's wait before the timeout.
        synchronized(lock) {
            lock.notify()
        }
    }

    /**
     * Success, and failure when failOnTimeout is false, both end here, so the listener is always
     * removed before finishing.
     */
    override fun completeJob(jobStartTimeMillis: Long, taskName: String) {
        locationRepository.removeListener(this)
        super.completeJob(jobStartTimeMillis, taskName)
        jobCallback?.onJobFinished(jobName, null)
    }

    override fun execute(startTimeMillis: Long, taskName: String, dataEndpoint: String, cancelable: Boolean) {
        super.execute(startTimeMillis, taskName, dataEndpoint, cancelable)

        locationRepository.initialise()
        val lastDeviceLocation = locationRepository.getLastLocation()

        if (locationValidator.isValid(lastDeviceLocation)) {
            deviceLocation = lastDeviceLocation
        } else {
            locationRepository.addListener(this)

            val timeoutPeriod = getMeasurementConfig().config.locationConfig
                .run {
                    if (cancelable) {
                        cancelableTimeoutMs
                    } else {
                        timeoutMs
                    }
                }

            // The update is requested while the lock is held, so a callback on another thread
            // cannot notify until wait releases the lock and no early update is missed.
            synchronized(lock) {
                locationRepository.requestLocationUpdate()
                lock.wait(timeoutPeriod)
            }
        }

        // The location is copied into a local variable for the null check. It is validated again
        // because the update may itself be invalid.
        val currDeviceLocation = deviceLocation
        if (currDeviceLocation != null) {
            if (!locationValidator.isValid(currDeviceLocation)) {
                handleLocationFailure()
            } else {
                completeJob(startTimeMillis, taskName)
            }
        } else {
            handleLocationFailure()
        }
    }

    private fun handleLocationFailure() {
        // When failOnTimeout is false, a missing location still completes the job.
        if (failOnTimeout) {
            super.onTimeout(jobId, taskName)
            locationRepository.removeListener(this)
            jobCallback?.onJobError(jobName, "[$taskName:$jobId] Couldn't fetch location")
        } else {
            completeJob(jobId, taskName)
        }
    }
}
