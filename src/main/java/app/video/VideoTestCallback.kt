package app.video

/** Takes a video test's data as it updates and when it completes. */
interface VideoTestCallback {
    fun notifyVideoTestDataUpdated(videoTestData: VideoTestData)
    fun notifyVideoComplete(videoTestData: VideoTestData)
    fun notifyCurrentData()
}
