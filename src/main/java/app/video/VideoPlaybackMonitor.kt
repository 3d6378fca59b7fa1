/*
 * Base for video players that measure playback timing and report snapshots to a listener. The
 * start, first-frame-start and activity timestamps are on the SystemClock.elapsedRealtime clock.
 * getTestData turns them into a VideoTestData, filling timings that are still unset from the
 * current clock. notifyUpdate and complete push snapshots to sourceListener. Once pollTask is
 * posted to timerHandler, it reposts itself every second to send updates until the time since the
 * last activity reaches timeoutMillis. It then stops the player and completes.
 */
package app.video

import android.os.Handler
import android.os.SystemClock
import app.sdk.core.common.device.events.EventExtra
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.domain.network.IpHostDetector
import repository.sql.DateTimeRepository
import com.raltatia.sdk.domain.video.VideoPlatform
import java.util.concurrent.Executor
import video.VideoPlayer as ExoPlayerVideoPlayer

abstract class VideoPlaybackMonitor<Player>(
    val dateTimeRepository: DateTimeRepository,
    val eventRecorder: EventRecorder,
    val timerHandler: Handler,
    val ipHostDetector: IpHostDetector,
    val executor: Executor
) {

    var sourceListener: VideoPlayerListener? = null
    abstract var player: Player

    var resource: VideoResource? = null
    var ipHostInfo: IpHostDetector.IpHostInfo? = null

    /**
     * All six timing fields use -1 to mean not yet set. getTestData tests initialiseTime and
     * firstFrameTime against it.
     */
    var timeoutMillis: Long = -1L
    var startTime: Long = -1L
    var initialiseTime: Long = -1L
    var firstFrameStart: Long = -1L
    var firstFrameTime: Long = -1L
    var lastActivityTime: Long = -1L

    fun addEvent(
        eventName: String,
        extras: Array<EventExtra> = emptyArray()
    ) {
        // Empty event names are dropped. Each recorded event carries the milliseconds elapsed
        // since startTime.
        if (!eventName.isEmpty()) {
            val timeElapsedSinceStart = SystemClock
                .elapsedRealtime() - startTime
            eventRecorder.record(eventName, extras, timeElapsedSinceStart)
        }
    }

    fun getTestData(): VideoTestData {
        val timeOfResult = System.currentTimeMillis()

        // The value is filled only once, so the first snapshot fixes it. Later snapshots reuse it.
        if (initialiseTime == -1L) {
            val initializationTime = SystemClock
                .elapsedRealtime() - startTime
            this.initialiseTime = initializationTime
        }
        val initialiseTime = this.initialiseTime

        // The value is measured from firstFrameStart rather than startTime, so it covers only the
        // wait for the first frame.
        if (firstFrameTime == -1L) {
            val firstFrameTime = SystemClock
                .elapsedRealtime() - firstFrameStart
            this.firstFrameTime = firstFrameTime
        }
        val frameTime = this.firstFrameTime

        val recordedEvents = eventRecorder.toJson()

        val host = ipHostInfo?.host ?: ""
        val ip = ipHostInfo?.ip ?: ""

        val platform = resource?.platform ?: VideoPlatform.UNKNOWN

        val testDuration = SystemClock.elapsedRealtime() - startTime

        return VideoTestData(
            timeOfResult, initialiseTime, frameTime,
            recordedEvents, host, ip, platform, testDuration,
            testLength = resource?.testLengthInMillis ?: -1
        )
    }

    fun notifyUpdate() {
        val videoTestData = getTestData()
        sourceListener?.onUpdate(videoTestData)
    }

    fun complete() {
        addEvent("VIDEO_FINISHED")
        val videoTestData = getTestData()
        sourceListener?.onComplete(videoTestData)
        notifyUpdate()
    }

    val pollTask = object : Runnable {
        override fun run() {
            val time = SystemClock.elapsedRealtime()

            // For example, with lastActivityTime 5000 and timeoutMillis 30000, the check is first
            // true at elapsedRealtime 35000.
            val hasTimedOut = time >= (lastActivityTime + timeoutMillis)

            if (hasTimedOut) {
                // Stops the ExoPlayer, finishes the test and detaches the player's listeners
                val videoPlayer = this@VideoPlaybackMonitor as ExoPlayerVideoPlayer
                videoPlayer.player?.setPlayWhenReady(false)
                // Completion is reported before the player is stopped and its listeners are
                // detached.
                videoPlayer.complete()
                videoPlayer.player?.stop()
                videoPlayer.player?.let { player ->
                    val playerListener = videoPlayer.playerStateListener
                    player.removeListener(playerListener)
                }
                videoPlayer.player?.let { player ->
                    player.removeVideoListener(videoPlayer.firstFrameListener)
                }
                videoPlayer.player = null
                videoPlayer.mediaSource = null
            } else {
                notifyUpdate()
                // Reposting keeps the one-second polling loop alive. The timeout branch does not
                // repost, which ends the loop.
                timerHandler.postDelayed(this, 1000)
            }
        }
    }
}
