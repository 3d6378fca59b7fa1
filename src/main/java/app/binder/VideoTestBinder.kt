/*
 * Receives video test events and forwards them to the listener. A VideoResource is turned into a
 * VideoTestDetails that carries its url, test length and platform name.
 */
package app.binder

import app.sdk.core.domain.job.JobRunner
import app.sdk.core.domain.mapper.VideoResourceMapper
import app.sdk.core.domain.mapper.VideoTestDataMapper
import app.video.VideoResource
import app.video.VideoTestCallback
import app.sdk.core.domain.video.VideoTestDetails
import app.sdk.core.service.task.ResultBinder
import app.sdk.core.service.task.VideoTestListener

class VideoTestBinder(
    private val videoTestDataMapper: VideoTestDataMapper,
    private val videoResourceMapper: VideoResourceMapper

) : ResultBinder(), JobRunner {

    /**
     * While this is null, resource and finish events are dropped without error.
     */
    var listener: VideoTestListener? = null
    private var resultCallback: VideoTestCallback? = null

    override fun onVideoResourceReceived(videoResource: VideoResource) {
        val videoDetails = VideoTestDetails().apply {
            this.url = videoResource.url
            testLengthInMillis = videoResource.testLengthInMillis
            platform = videoResource.platform.platformName
        }
        listener?.onVideoTestDetails(videoDetails)
    }

    override fun onTestFinished() {
        listener?.onTestFinished()
    }

    override fun setResultCallback(callback: VideoTestCallback?) {
        // A new callback replaces any previous one, and null clears it.
        resultCallback = callback
    }

}
