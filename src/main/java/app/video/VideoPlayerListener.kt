package app.video

/** Hears a video player's states and the test data it measures. */
interface VideoPlayerListener {
    fun onIdle()
    fun onBuffering()
    fun onPause()
    fun onResume()
    fun onStart()
    fun onUpdate(videoTestData: VideoTestData)
    fun onComplete(videoTestData: VideoTestData)
    fun onError(error: Exception)
    fun onUnknownState() {}
}
