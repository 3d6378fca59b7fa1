/*
 * Keeps the latest video test snapshot and forwards it to an optional listener. Update and
 * completion calls replace the stored snapshot before forwarding it. notifyCurrentData resends
 * whatever is stored, without changing it.
 */
package app.video

import app.video.VideoTestCallback
import com.raltatia.sdk.domain.video.VideoPlatform

class VideoTestResultProcessor() : VideoTestCallback {

    /**
     * Initial snapshot with -1 timings, an empty JSON events object and an unknown platform. A
     * notifyCurrentData call before any update still delivers a value.
     */
    var lastTestData: VideoTestData = VideoTestData(
        timeOfResult = -1,
        initialiseTime = -1,
        firstFrameTime = -1,
        events = "{}",
        host = "",
        ip = "",
        platform = VideoPlatform.UNKNOWN,
        testDuration = -1
    )

    var listener: VideoTestResultListener? = null

    override fun notifyVideoTestDataUpdated(videoTestData: VideoTestData) {
        lastTestData = videoTestData
        listener?.onVideoUpdated(lastTestData)
    }

    override fun notifyVideoComplete(videoTestData: VideoTestData) {
        lastTestData = videoTestData
        listener?.onVideoComplete(lastTestData)
    }

    override fun notifyCurrentData() {
        listener?.onDataChanged(lastTestData)
    }

    interface VideoTestResultListener {
        fun onVideoUpdated(videoTestData: VideoTestData)
        fun onVideoComplete(videoTestData: VideoTestData)
        fun onDataChanged(videoTestData: VideoTestData)
    }
}
