/*
 * Snapshot of one video test. startTime defaults to timeOfResult minus testDuration, so 10000
 * minus 4000 gives 6000. testLength and bytesDownloaded default to -1.
 */
package app.video

import com.raltatia.sdk.domain.video.VideoPlatform

data class VideoTestData(
    val timeOfResult: Long,
    val initialiseTime: Long,
    val firstFrameTime: Long,
    val events: String,
    val host: String,
    val ip: String,
    val platform: VideoPlatform,
    val testDuration: Long,
    val startTime: Long = timeOfResult - testDuration,
    val testLength: Long = -1,
    val profile: String = "",
    val bytesDownloaded: Long = -1
)
