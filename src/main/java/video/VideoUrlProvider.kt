package video

import app.sdk.core.domain.config.VideoConfigItem
import app.video.YouTubeUrlResourceFetcher

class VideoUrlProvider: YouTubeUrlResourceFetcher {
    /**
     * Returns the same fixed URL for every config item; the setting (system property) "video.url"
     * points it elsewhere, e.g. at the video host stand-in.
     */
    override fun getVideoUrl(videoConfigItem: VideoConfigItem): String {
        return System.getProperty("video.url", "https://video-test.example/video/360_clipped.mp4")
    }
}
