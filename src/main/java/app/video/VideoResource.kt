/*
 * Video to play: URL, planned test length in milliseconds, platform.
 */
package app.video

import com.raltatia.sdk.domain.video.VideoPlatform

data class VideoResource(
    val url: String,
    val testLengthInMillis: Long,
    val platform: VideoPlatform
)
