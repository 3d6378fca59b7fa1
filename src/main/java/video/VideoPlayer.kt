package video

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.domain.network.IpHostDetector
import repository.sql.DateTimeRepository
import app.video.VideoPlaybackMonitor
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.raltatia.sdk.domain.video.PlayerState
import java.util.concurrent.Executor
import n.b.a.b.e1.p_2
import n.b.a.b.h0
import n.b.a.b.y0.u

/**
 * Reports playback progress for a SimpleExoPlayer through listener callbacks and recorded events.
 */
class VideoPlayer(
    private val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventRecorder,
    private val timerHandler: Handler,
    ipHostDetector: IpHostDetector,
    executor: Executor
) : VideoPlaybackMonitor<SimpleExoPlayer?>(dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor) {
    private val playerStateListener: PlayerStateListener = PlayerStateListener()
    private val firstFrameListener: VideoPlayerEventListener = VideoPlayerEventListener()

    var mediaSource: u? = null
    override var player: SimpleExoPlayer? = null

    private inner class VideoPlayerEventListener : p_2 {
        override fun E(width: Int, height: Int) {}
        /**
         * Records both start events, then resets lastActivityTime and schedules pollTask one
         * second later.
         */
        override fun b() {
            addEvent("VIDEO_STARTED")
            addEvent("FIRST_FRAME")
            notifyUpdate()
            lastActivityTime = SystemClock.elapsedRealtime()
            timerHandler.postDelayed(pollTask, 1000)
        }

    }

    /**
     * Listens to the ExoPlayer so that we are notified when the player's state changes.
     */
    private inner class PlayerStateListener : h0.a_2 {
        override fun o(error: ExoPlaybackException) {
            val logMessage = "Video did not complete due to error: $error"
            // Only the listener is told of the error; no event is recorded.
            listener?.onError(error)
        }

        /**
         * playWhenReady is not used; only the playback state decides the callback.
         */
        override fun f(playWhenReady: Boolean, playbackState: Int) {
            // ExoPlayer playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            val state = when (playbackState) {
                1 -> PlayerState.IDLE
                2 -> PlayerState.BUFFERING
                3 -> PlayerState.READY
                4 -> PlayerState.ENDED
                else -> PlayerState.UNKNOWN
            }
            when (state) {
                PlayerState.BUFFERING -> listener?.onBufferingState()
                PlayerState.IDLE -> {
                    listener?.onIdleState()
                }
                // Reaching READY calls complete(); ENDED triggers no callback.
                PlayerState.READY -> complete()
                PlayerState.UNKNOWN -> {
                    listener?.onUnknownState()
                }
                else -> {}
            }
        }
    }
}
