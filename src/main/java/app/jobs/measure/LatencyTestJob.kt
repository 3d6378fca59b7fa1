/*
 * Runs one latency test and turns its measurements into a LatencyResult. execute builds a
 * SpeedTest from ServiceComponents and the mapped latency config, then blocks on a latch until the
 * test calls onFinished. While it waits, each non-null onResult replaces the stored measurement
 * and emits an interim LatencyResult. After the latch opens, execute emits the final result and
 * completes the job. It then stores the mapped items for other jobs under this jobId and reports
 * the job as finished. The fields result and latencyResult are written by the test callbacks and
 * read by execute after the wait.
 */
package app.jobs.measure

import android.content.Context
import api.secrets.mapper.ResultMapper
import app.mapper.SpeedTestConfigMapper
import app.dependencies.ServiceComponents
import app.jobs.measure.result.LatencyResult
import app.jobs.measure.result.LatencyResultItem
import app.networkstate.NetworkStateRepository
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.repository.SharedJobDataRepository
import app.sdk.core.data.telephony.TelephonyFactory
import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.data.job.JobType
import api.core.reporting.CrashReporter
import sdk.core.speedtest.LatencyTest as SpeedTest
import java.util.concurrent.CountDownLatch
import repository.sql.DateTimeRepository
import welsaro.ConnectionSwitch
import welsaro.ConnectionSwitchFactory

/**
 * Executes latency test and creates [LatencyResult]
 */
class LatencyTestJob internal constructor(
        private val context: Context,
        private val testFactory: ServiceComponents,
        private val networkStateRepository: NetworkStateRepository,
        private val telephonyFactory: TelephonyFactory,
        private val speedTestConfigMapper: SpeedTestConfigMapper,
        private val latencyResultItemMapper: ResultMapper<SpeedMeasurementResult.ConnectionSamples, LatencyResultItem>,
        private val sharedJobDataRepository: SharedJobDataRepository,
        private val dateTimeRepository: DateTimeRepository,
        private val connectionSwitcherFactory: ConnectionSwitchFactory,
        private val crashReporter: CrashReporter,
        jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), SpeedTest.SpeedTestCallback, BaseSpeedTest.ProgressListener {

    // This job will return a single LatencyResult
    override val jobName: String = JobType.LATENCY.name

    /**
     * Only onFinished counts this down, and execute awaits it with no timeout, so execute stays
     * blocked until the test reports it has finished.
     */
    private val completionLatch = CountDownLatch(1)

    private var speedTest: SpeedTest? = null
    /**
     * This holds the latest measurement, replaced by every non-null onResult. collectResultItems
     * and calculateMinimumLatency both read it.
     */
    private var result: SpeedMeasurementResult? = null
    private var latencyResult: LatencyResult? = null
    private var connectionSwitch: ConnectionSwitch? = null

    override fun execute(startTimeMillis: Long, taskName: String, dataEndpoint: String, cancelable: Boolean) {
        super.execute(startTimeMillis, taskName, dataEndpoint, cancelable)

        // Fetch latency config
        val latencyConfig = getMeasurementConfig().config.latencyConfig
        // The SpeedTest below reads its timeout and server list from this mapped config.
        val speedTestConfig = speedTestConfigMapper.map(latencyConfig)

        // Initialise ConnectionSwitch
        connectionSwitch = connectionSwitcherFactory.createTracker()

        // The connection is read once before the test starts.
        val networkConnectionInfo = networkStateRepository.getNetworkGroup()
        telephonyFactory.createNetworkInfo().getServiceState()

        // Initialise SpeedMeasurementResult
        result = SpeedMeasurementResult(networkConnectionInfo)

        // Create SpeedTest instance
        speedTest = testFactory.run {
            val backgroundConfig = getMeasurementConfig().config.backgroundConfig
            // The second argument is the number of test servers, or 0 when the config has no
            // server list. The service-state detector uses the delay and timeout from the
            // background config.
            SpeedTest(
                speedTestConfig.timeoutMs,
                speedTestConfig.testServers?.size ?: 0,
                speedTestConfig,
                eventRecorder,
                continuousNetworkDetector,
                serviceStateDetectorFactory.create(
                    telephonyManager,
                    backgroundConfig.serviceStateDelay,
                    backgroundConfig.serviceStateTimeout
                )
            )
        }.apply {
            // Inside apply the receiver is the SpeedTest, so the qualified this is needed to
            // register the job itself as the progress listener.
            listener = this@LatencyTestJob
        }

        // Start Test
        speedTest?.callback = this
        speedTest?.run {
            // The initial result, which carries only the network group read above, is handed to
            // the test to fill in.
            prepareResult(this@LatencyTestJob.result, context)
        }

        // Await test completion
        completionLatch.await()

        // Emit the final LatencyResult
        latencyResult?.let {
            // onFinished builds latencyResult before counting the latch down, so this final
            // emission uses the latest measurement.
            jobCallback?.onJobResult(jobName, it)
        }

        super.completeJob(startTimeMillis, taskName)

        // Collect successful latency results
        collectResultItems()
                .takeIf { it.isNotEmpty() }
                ?.run {
                    // Nothing is stored when no item could be mapped.
                    sharedJobDataRepository.storeLatencyResults(
                        jobId,
                        this
                    )
                }

        // The progress listener is detached once the test is over; onCancel does the same.
        speedTest?.listener = null
        jobCallback?.onJobFinished(jobName, latencyResult)
    }

    /**
     * finishTest is called first so the test is stopped before the base cancellation runs.
     */
    override fun onCancel(jobStartTimeMillis: Long, taskName: String) {
        speedTest?.finishTest()
        speedTest?.listener = null
        super.onCancel(jobStartTimeMillis, taskName)
    }

    /**
     * Maps the measured items to [LatencyResultItem]s, skipping the ones that cannot be mapped
     */
    private fun collectResultItems(): List<LatencyResultItem> {
        // A missing measurement yields an empty list.
        val results = result?.connections ?: return emptyList()
        val items = ArrayList<LatencyResultItem>()

        // Items that the mapper returns null for are dropped.
        results.mapNotNull(latencyResultItemMapper::map)
                .forEach(items::add)

        return items
    }

    override fun onTestProgress(result: SpeedMeasurementResult) {
        // Nothing to do
    }

    override fun onTestComplete(result: SpeedMeasurementResult) {
        // Nothing to do
    }

    override fun onTestEndedEarly(result: SpeedMeasurementResult) {
        // Nothing to do
    }

    /**
     * Errors are only reported here; they do not release the latch.
     */
    override fun onError(e: Exception) {
        crashReporter.reportError("Latency unknown error: $e")
    }

    /**
     * The result is built before the countdown, so execute sees it as soon as it wakes.
     */
    override fun onFinished() {
        buildLatencyResult()
        completionLatch.countDown()
    }

    override fun onResult(result: SpeedMeasurementResult?) {
        when {
            // Once the job is disabled, partial results are ignored and the stored measurement is
            // left unchanged.
            !jobEnabled -> return
            // Emit partial result
            result != null -> {
                this.result = result
                // Create LatencyResult
                buildLatencyResult()
                latencyResult?.let {
                    jobCallback?.onJobResult(jobName, it)
                }
            }
            else -> Unit
        }
    }

    /**
     * Convenience method for extracting a result from data available at a given time
     */
    private fun buildLatencyResult() {
        // The generation comes from the connection switch, or is -1 when none was created. The
        // timestamp is taken at build time, so each partial result carries its own time.
        latencyResult = LatencyResult(
                taskId,
                jobId,
                taskName,
                jobName,
                dataEndpoint,
                dateTimeRepository.currentTimeMillis(),
                connectionSwitch?.refreshGeneration() ?: -1,
                calculateMinimumLatency(),
                collectResultItems(),
                result?.latencyServer
        )
    }

    /**
     * Rounded lowest positive per-item latency value, -1 when no item has one
     */
    private fun calculateMinimumLatency(): Int? {
        // This returns null when there is no measurement and -1 when there are no connections. For
        // example, medians of 0, 12.4 and 8.6 skip the 0, keep 8.6 and round it to 9.
        val measurement = result ?: return null
        val latencies = arrayOfNulls<Float>(measurement.connections.size)
        val items = measurement.connections
        if (items == null || items.size == 0) {
            return -1
        }
        for (index in items.indices) {
            // Each connection is represented by the 50th percentile of its samples.
            latencies[index] = SpeedMeasurementResult.percentile(items[index].samples, 50)
        }
        var minimum = Float.MAX_VALUE
        for (latency in latencies) {
            if (latency != null && latency < minimum && latency > 0.0f) {
                minimum = latency
            }
        }
        // If no median was positive, minimum stays at Float.MAX_VALUE and the method returns -1.
        return Math.round(if (minimum == Float.MAX_VALUE) -1.0f else minimum)
    }
}
