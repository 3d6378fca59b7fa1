/*
 * Bundles a video test with its platform, resource, optional URL format, optional resource getter
 * and test length.
 */
package app.dependencies.video

import app.measurement.video.ResourceGetter
import app.measurement.video.VideoTest

internal data class VideoTestComponents(
    val videoTest: VideoTest,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: ResourceGetter?,
    val testLength: Long
)
