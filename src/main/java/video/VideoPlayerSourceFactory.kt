/*
 * Creates one VideoPlayer per video test and configures it. Timing fields, host detection, the
 * media source and the player are all set up inside a single apply block.
 */
package video

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import app.video.VideoPlayerListener
import app.video.VideoResource
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.data.handlers.HandlerFactory
import app.sdk.core.domain.network.IpHostDetector
import repository.sql.DateTimeRepository
import java.util.concurrent.Executor

/**
 * Builds the player of a video test and starts it: buffers of 15 s min, 30 s max, 4 s before
 * playback (also after a rebuffer), the resource's URL loaded progressively, its host resolved on
 * the executor.
 */
class VideoPlayerSourceFactory(
    private val context: Context,
    private val dateTimeRepository: DateTimeRepository,
    private val eventRecorder: EventRecorder,
    private val handlerFactory: HandlerFactory,
    private val ipHostDetector: IpHostDetector,
    private val executor: Executor
) {
    /**
     * The given looper backs the player's timer handler, so pollTask and other delayed work run on
     * that looper's thread.
     */
    fun create(resource: VideoResource, looper: Looper, listener: VideoPlayerListener): VideoPlayer =
        VideoPlayer(context, dateTimeRepository, eventRecorder, handlerFactory.create(looper), ipHostDetector, executor).apply {
            // The listener is assigned before the player exists, so no state callback can arrive
            // while it is still unset.
            sourceListener = listener
            this.resource = resource
            // The test stops at the resource's own test length.
            timeoutMillis = resource.testLengthInMillis
            // startTime, firstFrameStart and lastActivityTime share one elapsedRealtime reading,
            // so the delay to the first frame and inactivity are both measured from creation.
            startTime = SystemClock.elapsedRealtime()
            firstFrameStart = startTime
            lastActivityTime = startTime
            // Host detection runs asynchronously, so ipHostInfo may still be unset after create
            // returns and playback has begun.
            executor.execute { ipHostInfo = ipHostDetector.detect(resource.url) }
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 30000, 4000, 4000).createDefaultLoadControl()
            // "video-test" is the user agent that the HTTP data source sends.
            mediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("video-test"))
                .createMediaSource(Uri.parse(resource.url))
            // The listeners are added before prepare so early state changes are not missed. With
            // playWhenReady set to true, playback starts as soon as the player reaches READY.
            player = SimpleExoPlayer.Builder(context).setLoadControl(loadControl).build().also {
                it.addListener(playerStateListener)
                it.addVideoListener(firstFrameListener)
                it.prepare(mediaSource)
                it.setPlayWhenReady(true)
            }
        }
}
