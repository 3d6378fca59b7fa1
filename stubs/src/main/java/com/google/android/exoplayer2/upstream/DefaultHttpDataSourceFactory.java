// Stand-in for ExoPlayer 2.x (com.google.android.exoplayer2, not served here); see SimpleExoPlayer.
package com.google.android.exoplayer2.upstream;

/** Loads over HTTP(S) with the given user agent. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }
}
