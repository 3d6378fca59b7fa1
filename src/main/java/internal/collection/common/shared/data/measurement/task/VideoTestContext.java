package internal.collection.common.shared.data.measurement.task;

import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.video.VideoListener;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementStatus;

import java.io.IOException;
import java.net.InetAddress;

import app.sdk.videotest.VideoTestRunner;

import app.sdk.helpers.AppContextHolder;
import sdk.core.model.ProviderRecord;

/**
 * Plays the source's stream once with ExoPlayer and fills a video result from the playback: time
 * to first frame and initial buffering (s), rebufferings and their time, stalling ratio, played (s) and
 * media (ms) duration, host and IP, and the state events. The buffer durations (ms) are sampleIndices:
 * min, max, for playback, for playback after rebuffer. The result goes to the listener when the
 * video ends (COMPLETED) or the player fails (ERROR, the error in the events).
 */
public class VideoTestContext implements Player.EventListener, VideoListener {
    public Measurable listener;
    public ProviderRecord source;
    public VideoMeasurementStatus pendingStatus;
    public int[] sampleIndices;
    /** Finds the stream to play when there is no address to start with. */
    public VideoTestRunner runner;

    private SimpleExoPlayer player;
    private VideoMeasurementResult result;
    private long startTime;
    private long preparedTime;
    private long bufferingStart = -1;

    /** Plays the stream at url (else the runner's stream, else the source's resource) on a thread of its own. */
    public void start(String url) {
        new Thread(() -> play(url), "video-test").start();
    }

    private void play(String url) {
        startTime = System.currentTimeMillis();
        result = new VideoMeasurementResult();
        result.platform = source != null ? source.providerName : "UNKNOWN";
        result.resource = url != null ? url : source != null ? source.url : "";
        try {
            if (url == null && runner != null) url = runner.findStream();
        } catch (IOException e) {
            onPlayerError(ExoPlaybackException.createForSource(e));
            return;
        }
        if (url == null && source != null) url = source.url;
        if (url == null) {
            onPlayerError(ExoPlaybackException.createForSource(new IOException("No video resource")));
            return;
        }
        Uri uri = Uri.parse(url);
        result.host = uri.getHost();
        try {
            result.ip = InetAddress.getByName(uri.getHost()).getHostAddress();
        } catch (Exception e) {
        }
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(sampleIndices[0], sampleIndices[1], sampleIndices[2], sampleIndices[3])
                .createDefaultLoadControl();
        player = new SimpleExoPlayer.Builder(AppContextHolder.appContext).setLoadControl(loadControl).build();
        player.addListener(this);
        player.addVideoListener(this);
        player.setPlayWhenReady(true);
        preparedTime = System.currentTimeMillis();
        result.initialisationTime = preparedTime - startTime;
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("video-test"))
                .createMediaSource(uri));
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        long now = System.currentTimeMillis();
        result.events += "[" + playbackState + "," + (now - startTime) + "]";
        if (playbackState == Player.STATE_BUFFERING && result.timeToFirstFrame >= 0) {
            bufferingStart = now;
            result.bufferingCounter = Math.max(result.bufferingCounter, 0) + 1;
        } else if (playbackState == Player.STATE_READY && bufferingStart >= 0) {
            result.bufferingTime = Math.max(result.bufferingTime, 0) + now - bufferingStart;
            bufferingStart = -1;
        } else if (playbackState == Player.STATE_ENDED) {
            finish(VideoMeasurementStatus.COMPLETED);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        long now = System.currentTimeMillis();
        result.timeToFirstFrame = now - startTime;
        result.initialBufferTime = (now - preparedTime) / 1000.0;
        result.bufferingCounter = 0;
        result.bufferingTime = 0;
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        result.events += "[ERROR," + error.getCause() + "]";
        finish(VideoMeasurementStatus.ERROR);
    }

    private void finish(VideoMeasurementStatus status) {
        pendingStatus = status;
        if (player != null) {
            result.duration = Math.max(player.getDuration(), -1);
            result.videoPlayDuration = player.getCurrentPosition() / 1000.0;
            player.removeListener(this);
            player.removeVideoListener(this);
            player.release();
        }
        if (result.videoPlayDuration > 0 && result.bufferingTime >= 0) {
            result.stallingRatio = result.bufferingTime / (result.videoPlayDuration * 1000);
        }
        result.testDuration = System.currentTimeMillis() - startTime;
        listener.notifyListeners(result, status);
    }
}
