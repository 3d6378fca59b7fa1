// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2.video;

public interface VideoListener {
    default void onSurfaceSizeChanged(int width, int height) {
    }

    default void onRenderedFirstFrame() {
    }
}
