// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2.source;

/** Where the player loads its media from. */
public interface MediaSource {
    android.net.Uri getUri();
}
