/*
 * Runs one video test and relays the player's callbacks to the result processor. start builds a
 * player through the factory, passing this session as the listener. onComplete forwards the final
 * data. Both onComplete and onError then clear the player's sourceListener, drop the player and
 * quit any playback thread, so the same player's snapshots no longer reach the processor.
 */
package app.video

import android.os.HandlerThread
import android.os.Looper
import com.google.android.exoplayer2.SimpleExoPlayer
import video.VideoPlayerSourceFactory

class VideoTestSession(
    val videoPlayerSourceFactory: VideoPlayerSourceFactory,
    val videoTestResultProcessor: VideoTestResultProcessor
) : VideoPlayerListener {
    var player: VideoPlaybackMonitor<*>? = null
    var playbackThread: HandlerThread? = null

    /** Plays the resource; the player's timer runs on the looper. */
    fun start(videoResource: VideoResource, looper: Looper) {
        player = videoPlayerSourceFactory.create(videoResource, looper, this)
    }

    /** Stops a running test without a result. */
    fun stop() {
        (player?.player as? SimpleExoPlayer)?.stop()
        // A stop goes through onError, so the processor receives no completion data for the test.
        onError(InterruptedException("Video test stopped"))
    }

    /**
     * Idle, buffering, pause and resume events are ignored.
     */
    override fun onIdle() {}

    override fun onBuffering() {}

    override fun onPause() {}

    override fun onResume() {}

    override fun onStart() {
        // On start, the processor resends its stored snapshot, which is the initial one if no
        // update has arrived.
        videoTestResultProcessor.notifyCurrentData()
    }

    override fun onUpdate(videoTestData: VideoTestData) {
        videoTestResultProcessor.notifyVideoTestDataUpdated(videoTestData)
    }

    override fun onComplete(videoTestData: VideoTestData) {
        videoTestResultProcessor.notifyVideoComplete(videoTestData)

        player?.sourceListener = null
        player = null

        playbackThread?.quit()
        playbackThread = null
    }

    override fun onError(error: Exception) {
        player?.sourceListener = null
        player = null

        playbackThread?.quit()
        playbackThread = null
    }
}
