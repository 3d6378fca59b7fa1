package app.video

import app.sdk.core.domain.config.VideoConfigItem

/** Orders video tests by weighting, smallest first. */
class VideoConfigItemComparator : Comparator<VideoConfigItem> {
    override fun compare(a: VideoConfigItem, b: VideoConfigItem): Int = a.weighting.compareTo(b.weighting)
}
