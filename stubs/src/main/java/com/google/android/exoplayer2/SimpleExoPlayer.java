// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here): a player that renders
// nothing. It loads the media URL over HTTP and reports its states from the bytes actually received.
// The media is the video host stand-in's format (stubs.server.VideoHostServer): a header line
// "STUBMEDIA <bytes per second> <duration ms>\n" then the media bytes, so received bytes count as
// media time. States: BUFFERING from prepare until the load control's buffer for playback is loaded
// (after a stall: its buffer after rebuffer), READY (the first time also onRenderedFirstFrame), the
// playback position then runs in real time over the loaded media, ENDED at the end; when the host
// fails, onPlayerError then IDLE. Loading pauses while max buffer is loaded ahead. Listeners are
// called on the player's own thread.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final DefaultLoadControl loadControl;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile boolean released;
    private volatile int state = STATE_IDLE;
    private volatile long durationMs = -9223372036854775807L; // C.TIME_UNSET
    private volatile long bufferedMs;
    private volatile long positionMs;
    private volatile boolean loaded;
    private volatile IOException loadError;

    SimpleExoPlayer(LoadControl loadControl) {
        this.loadControl = (DefaultLoadControl) loadControl;
    }

    public static final class Builder {
        private LoadControl loadControl = new DefaultLoadControl.Builder().createDefaultLoadControl();

        public Builder(Context context) {
        }

        public Builder setLoadControl(LoadControl loadControl) {
            this.loadControl = loadControl;
            return this;
        }

        public SimpleExoPlayer build() {
            return new SimpleExoPlayer(loadControl);
        }
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getBufferedPosition() {
        return bufferedMs;
    }

    public void prepare(MediaSource mediaSource) {
        String url = mediaSource.getUri().toString();
        setState(STATE_BUFFERING);
        new Thread(() -> load(url), "ExoPlayer-loader").start();
        new Thread(this::play, "ExoPlayer-playback").start();
    }

    public void stop() {
        released = true;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    public void release() {
        released = true;
    }

    private void load(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() >= 400) {
                throw new IOException("Response code: " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                StringBuilder header = new StringBuilder();
                for (int c = in.read(); c != '\n'; c = in.read()) {
                    if (c < 0) throw new IOException("Unrecognized media");
                    header.append((char) c);
                }
                String[] fields = header.toString().split(" ");
                if (fields.length != 3 || !fields[0].equals("STUBMEDIA")) throw new IOException("Unrecognized media");
                long bytesPerSecond = Long.parseLong(fields[1]);
                durationMs = Long.parseLong(fields[2]);
                byte[] chunk = new byte[1024];
                long received = 0;
                for (int n; !released && (n = in.read(chunk)) >= 0; ) {
                    received += n;
                    bufferedMs = Math.min(durationMs, received * 1000 / bytesPerSecond);
                    while (!released && bufferedMs - positionMs > loadControl.maxBufferMs) Thread.sleep(10);
                }
            }
            durationMs = Math.min(durationMs, bufferedMs);
            loaded = true;
        } catch (IOException e) {
            loadError = e;
        } catch (InterruptedException e) {
            loadError = new IOException(e);
        }
    }

    private void play() {
        boolean rebuffering = false;
        boolean firstFrame = true;
        long last = System.currentTimeMillis();
        while (!released) {
            long now = System.currentTimeMillis();
            if (state == STATE_BUFFERING) {
                if (loadError != null) {
                    for (Player.EventListener l : listeners) l.onPlayerError(ExoPlaybackException.createForSource(loadError));
                    setState(STATE_IDLE);
                    return;
                }
                long needed = rebuffering ? loadControl.bufferForPlaybackAfterRebufferMs : loadControl.bufferForPlaybackMs;
                if (loaded || bufferedMs - positionMs >= needed) {
                    setState(STATE_READY);
                    if (firstFrame) {
                        firstFrame = false;
                        for (VideoListener l : videoListeners) l.onRenderedFirstFrame();
                    }
                }
            } else if (state == STATE_READY && playWhenReady) {
                positionMs = Math.min(bufferedMs, positionMs + now - last);
                if (loaded && positionMs >= durationMs) {
                    setState(STATE_ENDED);
                    return;
                }
                if (positionMs >= bufferedMs) {
                    rebuffering = true;
                    setState(STATE_BUFFERING);
                }
            }
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        for (Player.EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, newState);
    }
}
