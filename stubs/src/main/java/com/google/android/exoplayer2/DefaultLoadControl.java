// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2;

/** Buffer durations in ms: keep at least min, load up to max, start after playback, restart after rebuffer. */
public class DefaultLoadControl implements LoadControl {
    public final int minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs;

    DefaultLoadControl(int min, int max, int playback, int afterRebuffer) {
        minBufferMs = min;
        maxBufferMs = max;
        bufferForPlaybackMs = playback;
        bufferForPlaybackAfterRebufferMs = afterRebuffer;
    }

    public static final class Builder {
        private int min = 15000, max = 50000, playback = 2500, afterRebuffer = 5000;

        public Builder setBufferDurationsMs(int min, int max, int playback, int afterRebuffer) {
            this.min = min;
            this.max = max;
            this.playback = playback;
            this.afterRebuffer = afterRebuffer;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(min, max, playback, afterRebuffer);
        }
    }
}
