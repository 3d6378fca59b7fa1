/*
 * Runs one video playback test, chosen by a weighted random pick from the measurement config, and
 * reports the playback data it collected. execute resolves a URL for the chosen item and starts
 * playback, either through the SDK's video job runner or through a headless player on a Looper. It
 * then blocks on a one-shot latch. The listener callbacks store the latest VideoTestData and
 * release the latch on completion or interruption, and onTimeout releases it on failure. After the
 * wait, the hooks are removed and either an error or a result record is sent to the callback.
 */
package app.jobs.measure

import android.os.Looper
import api.core.reporting.CrashReporter
import app.components.SdkComponents
import app.jobs.measure.result.VideoTestResultRecord
import app.sdk.core.domain.config.VideoConfig
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobIdFactory
import app.sdk.core.domain.repository.SharedJobDataRepository
import app.video.VideoConfigItemComparator
import app.video.VideoResource
import app.video.VideoTestData
import app.video.VideoTestDependencies
import app.video.VideoTestResultProcessor
import app.video.VideoTestSession
import com.raltatia.sdk.data.job.JobType
import com.raltatia.sdk.domain.video.VideoPlatform
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class VideoTestJob(
    private val videoResourceFetcher: VideoTestDependencies,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val videoTestResultProcessor: VideoTestResultProcessor,
    private val headlessVideoPlayer: VideoTestSession,
    private val crashReporter: CrashReporter,
    jobIdFactory: JobIdFactory
) : BaseJob(jobIdFactory), VideoTestResultProcessor.VideoTestResultListener {

    /**
     * This latch will count down upon receiving data from the VideoTestResultListener or when the VideoTestJob times out.
     */
    private val completionLatch: CountDownLatch = CountDownLatch(1)
    /**
     * Written by the listener callbacks and read by execute after the wait. An update on its own
     * is not enough for a result to be reported.
     */
    private var latestResult: VideoTestData? = null
    private var lastStatus = "unknown"
    /**
     * Becomes true only in onVideoComplete. Cancel, timeout and interruption all set it back to
     * false.
     */
    private val testSucceeded = AtomicBoolean(false)
    override val jobName: String = JobType.NEW_VIDEO.name

    override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
        super.execute(executionTime, taskName, dataEndpoint, isTestTask)
        videoTestResultProcessor.listener = this

        val videoConfig: VideoConfig = getMeasurementConfig().config.videoConfig
        // randomInt lies in 1..100, and because it is seeded with executionTime, the same
        // execution time always picks the same item.
        val randomInt = Random(executionTime).nextInt(100) + 1
        // After sorting, the weights become running totals. For example, weights 30, 50 and 20
        // become 30, 80 and 100, and a randomInt of 45 then selects the second item.
        val sortedTests = videoConfig.tests.sortedWith(VideoConfigItemComparator()).runningReduce { accumulator, t ->
            t.copy(weighting = accumulator.weighting + t.weighting)
        }
        "sortedTests - $sortedTests".logInfo()

        // If no running total reaches randomInt, a random item is taken instead, and an empty test
        // list makes random() throw NoSuchElementException.
        val videoConfigItem =
            sortedTests.find { randomInt <= it.weighting } ?: sortedTests.random()
        "videoConfigItem: $videoConfigItem".logInfo()

        // The platform name is whatever follows the first hyphen in orConfigKey; with no hyphen,
        // indexOf returns -1, so the whole key is used.
        val startIndex = videoConfigItem.orConfigKey.indexOf("-") + 1
        val platformString = videoConfigItem.orConfigKey.substring(startIndex).uppercase(Locale.UK)
        val videoPlatform = VideoPlatform.fromPlatformName(platformString)

        // Only the first platform resolves its URL; the fourth plays the configured URL as it is
        val resourceUrl = when (videoPlatform.ordinal) {
            0 -> videoResourceFetcher.youTubeUrlResourceFetcher.getVideoUrl(videoConfigItem)

            3 -> videoConfigItem.url

            else -> {
                videoResourceFetcher.crashReporter.report(
                    "Try to get unknown video routine resource - $videoConfigItem"
                )
                videoConfigItem.url
            }
        }

        val videoResource = VideoResource(
            url = resourceUrl,
            testLengthInMillis = videoConfig.testLengthMs,
            platform = videoPlatform
        )

        if (isJobServiceAvailable()) {
            val jobRunner = SdkComponents.instance().videoJobRunner()
            jobRunner?.setResultCallback(videoTestResultProcessor)
            jobRunner?.onVideoResourceReceived(videoResource)
        } else {
            // Reuses the current thread's Looper and prepares one only when the thread has none,
            // since Looper.prepare throws if one already exists.
            val looper = Looper.myLooper() ?: run {
                Looper.prepare()
                Looper.myLooper()
            }

            if (looper == null) {
                val message = "[$taskName:$executionTime] Prepared looper is null"
                crashReporter.report(message)
                onTimeout(executionTime, taskName)
                return
            }

            headlessVideoPlayer.start(videoResource, looper)
        }

        // Waits up to one and a half times the test length, so 20000 ms gives 30000 ms. The await
        // result is ignored, and success is judged from testSucceeded afterwards.
        val taskTimeout = (videoConfig.testLengthMs.toDouble() * 1.5).toLong()
        completionLatch.await(taskTimeout, TimeUnit.MILLISECONDS)
        super.completeJob(executionTime, taskName)
        // Unhooks this job from both result paths so that later player callbacks no longer reach
        // it.
        videoTestResultProcessor.listener = null
        SdkComponents.instance().videoJobRunner()?.setResultCallback(null)

        val result = latestResult
        // A run that only produced updates, or that was interrupted, is reported as an error
        // through onTimeout.
        if (result == null || !testSucceeded.get()) {
            onTimeout(id, taskName)
            return
        }

        val jobResult = VideoTestResultRecord.VideoTestResultEntry(
            resultId(),
            id,
            taskName,
            JobType.NEW_VIDEO.name,
            this.dataEndpoint,
            result.startTime,
            result.testLength,
            result.timeOfResult,
            -1L,
            -1L,
            -1L,
            -1L,
            result.profile,
            "",
            result.platform.platformName,
            "",
            "",
            -1L,
            false,
            "",
            false,
            result.host,
            result.ip,
            result.bytesDownloaded,
            -1L,
            "-",
            -1,
            -1,
            "",
            -1,
            -1,
            -1.0,
            -1.0,
            -1.0,
            -1,
            -1,
            -1,
            "",
            -1,
            -1L
        )

        // The host and IP of the played video are stored under this job's id in the shared
        // repository.
        sharedJobDataRepository.setVideoHost(id, result.host)
        sharedJobDataRepository.setVideoIpAddress(id, result.ip)
        jobCallback?.onJobFinished(jobName, jobResult)
    }

    override fun onCancel(executionTime: Long, taskName: String) {
        super.onCancel(executionTime, taskName)
        testSucceeded.set(false)

        if (isJobServiceAvailable()) {
            SdkComponents.instance().videoJobRunner()?.onTestFinished()
        } else {
            headlessVideoPlayer.stop()
        }
    }

    override fun onTimeout(executionTime: Long, taskName: String) {
        testSucceeded.set(false)
        jobCallback?.onJobError(jobName, lastStatus)
        super.onTimeout(executionTime, taskName)
        // Releasing the latch lets a waiting execute continue instead of sitting out the full
        // timeout.
        completionLatch.countDown()
    }

    /**
     * True only when the base job reports the service as available and a runner instance exists.
     */
    fun isJobServiceAvailable(): Boolean {
        val jobRunner = SdkComponents.instance().videoJobRunner()
        return serviceAvailable && jobRunner != null
    }

    override fun onVideoComplete(videoTestData: VideoTestData) {
        "[${taskName}:$id] Complete - $videoTestData".logInfo()
        testSucceeded.set(true)
        latestResult = videoTestData
        completionLatch.countDown()
    }

    override fun onVideoUpdated(videoTestData: VideoTestData) {
        "[${taskName}:$id] New video result data received - $videoTestData".logInfo()
        latestResult = videoTestData
    }

    override fun onDataChanged(videoTestData: VideoTestData) {
        "[${taskName}:$id] Test interrupted - $videoTestData".logInfo()
        testSucceeded.set(false)
        latestResult = videoTestData
        // An interruption ends the wait early but counts as a failure, so execute reports an
        // error.
        completionLatch.countDown()
    }
}
