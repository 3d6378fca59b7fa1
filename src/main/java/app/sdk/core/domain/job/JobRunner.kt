package app.sdk.core.domain.job

import app.video.VideoResource
import app.video.VideoTestCallback

/** Runs a video test in the app's UI (the bound video binder) and reports its data to the callback. */
interface JobRunner {
    fun onVideoResourceReceived(videoResource: VideoResource)
    fun onTestFinished()
    fun setResultCallback(callback: VideoTestCallback?)
}
