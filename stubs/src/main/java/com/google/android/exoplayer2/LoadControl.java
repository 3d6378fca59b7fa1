// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2;

/** Decides how much media the player buffers. */
public interface LoadControl {
}
