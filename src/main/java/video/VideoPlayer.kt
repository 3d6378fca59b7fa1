/*
 * Connects ExoPlayer callbacks to the VideoPlaybackMonitor base class. It turns raw playback
 * states into PlayerState values and passes them on to sourceListener. On the first rendered frame
 * it records the start events and begins polling on the timer handler. VideoPlayerSourceFactory
 * builds the player and media source, assigns them to this instance and registers its two
 * listeners.
 */
package video

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.domain.network.IpHostDetector
import repository.sql.DateTimeRepository
import app.video.VideoPlaybackMonitor
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoListener
import com.raltatia.sdk.domain.video.PlayerState
import java.util.concurrent.Executor

class VideoPlayer(
    private val context: Context,
    dateTimeRepository: DateTimeRepository,
    eventRecorder: EventRecorder,
    timerHandler: Handler,
    ipHostDetector: IpHostDetector,
    executor: Executor
) : VideoPlaybackMonitor<SimpleExoPlayer?>(dateTimeRepository, eventRecorder, timerHandler, ipHostDetector, executor) {
    /**
     * Both listeners are created once per instance so the factory can attach them to the player it
     * builds.
     */
    val playerStateListener: Player.EventListener = PlayerStateListener()
    val firstFrameListener: VideoListener = VideoPlayerEventListener()

    var mediaSource: MediaSource? = null
    /**
     * Stays null until the factory assigns the built SimpleExoPlayer.
     */
    override var player: SimpleExoPlayer? = null

    private inner class VideoPlayerEventListener : VideoListener {
        override fun onSurfaceSizeChanged(width: Int, height: Int) {}
        /**
         * Records the two start events and notifies observers. It then treats this moment as the
         * latest activity and schedules pollTask to run 1000 ms later on timerHandler.
         */
        override fun onRenderedFirstFrame() {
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
    private inner class PlayerStateListener : Player.EventListener {
        /**
         * When sourceListener is null, the error is dropped.
         */
        override fun onPlayerError(error: ExoPlaybackException) {
            sourceListener?.onError(error)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // ExoPlayer playback states: 1 idle, 2 buffering, 3 ready, 4 ended
            val state = when (playbackState) {
                // For example, playbackState 2 maps to BUFFERING, which calls onBuffering on the
                // listener.
                1 -> PlayerState.IDLE
                2 -> PlayerState.BUFFERING
                3 -> PlayerState.READY
                4 -> PlayerState.ENDED
                else -> PlayerState.UNKNOWN
            }
            when (state) {
                PlayerState.BUFFERING -> sourceListener?.onBuffering()
                PlayerState.IDLE -> {
                    sourceListener?.onIdle()
                }
                // Reaching ENDED calls complete(); READY triggers no callback.
                PlayerState.ENDED -> complete()
                // Any playbackState outside 1 to 4 arrives here as UNKNOWN.
                PlayerState.UNKNOWN -> {
                    sourceListener?.onUnknownState()
                }
                else -> {}
            }
        }
    }
}
