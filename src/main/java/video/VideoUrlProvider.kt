package video

import app.sdk.core.domain.config.VideoConfigItem
import app.video.YouTubeUrlResourceFetcher

class VideoUrlProvider: YouTubeUrlResourceFetcher {
    /**
     * Returns the same fixed URL for every config item.
     */
    override fun getVideoUrl(videoConfigItem: VideoConfigItem): String {
        return "https://video-test.example/video/360_clipped.mp4"
    }
}
