// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
