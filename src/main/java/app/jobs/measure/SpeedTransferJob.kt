package app.jobs.measure

import android.content.Context
import android.telephony.TelephonyManager
import app.config.AppConfig
import app.jobs.measure.result.DownloadResult
import app.jobs.measure.result.UploadResult
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder
import app.networkstate.NetworkStateRepository
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.storage.AppDataStore
import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult
import com.raltatia.sdk.data.job.JobType
import repository.sql.DateTimeRepository
import sdk.core.common.current.environment.SdkEnvironment
import sdk.core.config.SpeedTestConfig
import sdk.core.speedtest.upload.UploadServerSelector
import sdk.core.speedtest.upload.UploadTest
import speedtest.download.DownloadSpeedTest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * Runs one transfer test of the speed test (the old flow's runner) against the servers of the SDK
 * config's speed settings: partial results while it runs, the final one when it completes, an
 * error when it ends early. A run started by hand takes the Wi-Fi or mobile duration, a background
 * run the background one (with the data limits).
 */
abstract class SpeedTransferJob(
    protected val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val sdkConfig: () -> AppConfig,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), BaseSpeedTest.ProgressListener {

    private var completion = CountDownLatch(1)
    @Volatile private var test: BaseSpeedTest? = null
    @Volatile private var endedEarly = false

    protected val telephonyManager get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    protected abstract fun createTest(config: SpeedTestConfig, appConfig: AppConfig, manual: Boolean, wifi: Boolean): BaseSpeedTest

    /** The result of the transfer so far; speed in kbit/s, duration in ms. */
    protected abstract fun buildResult(result: SpeedMeasurementResult): Any

    override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        super.execute(executionTime, taskName, dataEndpoint, isTestTask)
        completion = CountDownLatch(1)
        endedEarly = false
        val appConfig = sdkConfig()
        val result = SpeedMeasurementResult(networkStateRepository.getNetworkGroup())
        val test = createTest(SpeedTestConfig.fromConfig(appConfig), appConfig, isTestTask, result.connectionType == 1)
        this.test = test
        test.listener = this
        test.prepareResult(result, context)
        // The runner completes at its time limit once data flows; a transfer that never starts ends here.
        if (!completion.await(test.timeoutMillis + START_WAIT_MS, TimeUnit.MILLISECONDS)) {
            test.finishTest()
        }
        test.listener = null
        val stopped = !jobEnabled
        super.completeJob(executionTime, taskName)
        when {
            stopped -> Unit
            endedEarly -> jobCallback?.onJobError(jobName, "$jobName ended early: ${test.getStatusMessage()}")
            else -> jobCallback?.onJobFinished(jobName, buildResult(result))
        }
    }

    override fun onCancel(executionTime: Long, taskName: String) {
        super.onCancel(executionTime, taskName)
        test?.finishTest()
    }

    override fun onTestProgress(result: SpeedMeasurementResult) {
        if (jobEnabled) jobCallback?.onJobResult(jobName, buildResult(result))
    }

    override fun onTestComplete(result: SpeedMeasurementResult) = completion.countDown()

    override fun onTestEndedEarly(result: SpeedMeasurementResult) {
        endedEarly = true
        completion.countDown()
    }

    protected fun now() = dateTimeRepository.currentTimeMillis()

    companion object {
        /** How long a transfer may take to start, beyond the runner's own limit. */
        const val START_WAIT_MS = 10_000L
    }
}

/** DOWNLOAD_SPEED: the download test (DownloadSpeedTest) over the config's download threads. */
class DownloadSpeedJob(
    context: Context,
    dateTimeRepository: DateTimeRepository,
    networkStateRepository: NetworkStateRepository,
    sdkConfig: () -> AppConfig,
    jobIdFactory: JobIdFactory
) : SpeedTransferJob(context, dateTimeRepository, networkStateRepository, sdkConfig, jobIdFactory) {
    override val jobName: String = JobType.DOWNLOAD_SPEED.name

    override fun createTest(config: SpeedTestConfig, appConfig: AppConfig, manual: Boolean, wifi: Boolean): BaseSpeedTest {
        val duration = if (!manual) config.backgroundDownload else if (wifi) config.wifiDownload else config.mobileDownload
        return DownloadSpeedTest(context, telephonyManager, AppDataStore.Holder.INSTANCE, duration.toLong(), config.chunkCount, config,
            TaskEventRecorder(), null, null, !manual)
    }

    override fun buildResult(result: SpeedMeasurementResult) = DownloadResult(taskId, jobId, taskName, jobName, dataEndpoint, now(),
        (if (result.downloadTime > 0) result.downloadSpeed else SpeedMeasurementResult.speed(result.downloadBytes, result.downloadElapsed)).roundToLong(),
        if (result.downloadTime > 0) result.downloadTime else result.downloadElapsed)
}

/** UPLOAD_SPEED: the upload test (UploadTest) over the config's upload threads, chunked as the SDK config says. */
class UploadSpeedJob(
    context: Context,
    dateTimeRepository: DateTimeRepository,
    networkStateRepository: NetworkStateRepository,
    sdkConfig: () -> AppConfig,
    jobIdFactory: JobIdFactory
) : SpeedTransferJob(context, dateTimeRepository, networkStateRepository, sdkConfig, jobIdFactory) {
    override val jobName: String = JobType.UPLOAD_SPEED.name

    override fun createTest(config: SpeedTestConfig, appConfig: AppConfig, manual: Boolean, wifi: Boolean): BaseSpeedTest {
        val duration = if (!manual) config.backgroundUpload else if (wifi) config.wifiUpload else config.mobileUpload
        val settings = appConfig.settings.json
        return UploadTest(duration.toLong(), config.uploadChunkCount, config,
            UploadServerSelector(context, telephonyManager, AppDataStore.Holder.INSTANCE, SdkEnvironment.getInstance()),
            TaskEventRecorder(), null, null, !manual, settings.optInt("cloudfront_chunking_method", 0),
            settings.optInt("cloudfront_upload_chunk_size", 1024))
    }

    override fun buildResult(result: SpeedMeasurementResult) = UploadResult(taskId, jobId, taskName, jobName, dataEndpoint, now(),
        (if (result.uploadTime > 0) result.uploadSpeed else SpeedMeasurementResult.speed(result.uploadBytes, result.uploadElapsed)).roundToLong(),
        if (result.uploadTime > 0) result.uploadTime else result.uploadElapsed)
}
