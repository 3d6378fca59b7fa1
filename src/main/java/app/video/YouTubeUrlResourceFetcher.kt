package app.video

import app.sdk.core.domain.config.VideoConfigItem

/** Gives the stream URL to play for a configured video test. */
interface YouTubeUrlResourceFetcher {
    fun getVideoUrl(videoConfigItem: VideoConfigItem): String
}
