package app.video

import android.app.Application
import android.os.HandlerThread
import app.sdk.core.common.device.events.EventRecorder
import app.sdk.core.data.handlers.HandlerFactory
import app.sdk.core.domain.network.IpHostDetector
import com.raltatia.sdk.domain.video.VideoPlatform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import repository.sql.DateTimeRepository
import stubs.server.VideoHostServer
import video.VideoPlayerSourceFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

// A headless video test plays from the video host and completes once playback has ended, with
// the host it played from and its events (the test clock is Robolectric's, so no times are checked).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoTestSessionTest {
    @Test
    fun aSessionPlaysFromTheVideoHostAndCompletes() {
        val app: Application = RuntimeEnvironment.getApplication()
        val host = VideoHostServer(20000, 1500)
        val thread = HandlerThread("video-test").apply { start() }
        try {
            val processor = VideoTestResultProcessor()
            val completed = CountDownLatch(1)
            var result: VideoTestData? = null
            processor.listener = object : VideoTestResultProcessor.VideoTestResultListener {
                override fun onVideoUpdated(videoTestData: VideoTestData) {}
                override fun onVideoComplete(videoTestData: VideoTestData) {
                    result = videoTestData
                    completed.countDown()
                }
                override fun onDataChanged(videoTestData: VideoTestData) {}
            }
            val factory = VideoPlayerSourceFactory(app, DateTimeRepository(), EventRecorder(), HandlerFactory(),
                IpHostDetector(), Executor { it.run() })
            VideoTestSession(factory, processor)
                .start(VideoResource(host.url(), 1500, VideoPlatform.RALTATIA), thread.looper)

            assertTrue(completed.await(10, TimeUnit.SECONDS))
            val data = result!!
            assertEquals("127.0.0.1", data.ip)
            // played to the end: the first frame came before the finish
            assertTrue(data.events, data.events.indexOf("FIRST_FRAME") in 0 until data.events.indexOf("VIDEO_FINISHED"))
        } finally {
            thread.quit()
            host.stop()
        }
    }
}
