package app.map

import android.Manifest
import stubs.server.CoverageServer
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import app.scheduling.CommandBundleCreator
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.data.task.ExecutionType
import com.raltatia.sdk.data.task.TaskSdkService
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import android.widget.Button
import app.config.ConfigHolder
import app.sdk.helpers.appContext
import com.raltatia.datacollection.internal.SpeedTestService
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import app.di.ServiceLocator
import sdk.core.internal.data.database.entity.NetworkStatsTable
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.SpeedTestServer
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

// The speed-test tab's start button runs a whole test through SpeedTestService against the
// speed-test stand-in and saves the result to the history database. Kept in src/test/held-out until
// SpeedTestFragment (MainActivity, the engine, Application.java) and SpeedTestService build.
@RunWith(RobolectricTestRunner::class)
class SpeedTestTabTest {

    private val server = SpeedTestServer()
    // the coverage tab inside MainActivity asks its stand-in on this machine
    private val coverage = CoverageServer().also { System.setProperty("coverage.host", it.url()) }
    @Volatile private var clockRunning = true
    @Volatile private var idling = false

    /**
     * The engine times its transfers with SystemClock, which Robolectric moves only when told; this moves it with the
     * wall clock, but not while the main looper idles, so a long idle does not also run the tab's 4 s reset (a new test).
     */
    private fun runClock() = Thread {
        var last = System.nanoTime()
        while (clockRunning) {
            val now = System.nanoTime()
            if (!idling) ShadowSystemClock.advanceBy(Duration.ofNanos(now - last))
            last = now
            Thread.sleep(5)
        }
    }.start()

    private fun idleMain() {
        idling = true
        shadowOf(Looper.getMainLooper()).idle()
        idling = false
    }

    @After
    fun tearDown() {
        clockRunning = false
        server.stop()
        coverage.stop()
        SpeedTestDatabase.instance?.close()
        SpeedTestDatabase.instance = null
        Application.getInstance().deleteDatabase("speed_frontend")
        stopKoin()
    }

    /** The SDK config as downloaded today: the speed-test servers are the stand-in, tests are short. */
    private fun useSdkConfig(app: Application) {
        appContext = app
        File(app.filesDir, "default_config.json").writeText("""{"speed_servers":[{"name":"local","url":"${server.url()}"}],
            "speed_wifi_download_ms":1000,"speed_mobile_download_ms":1000,"speed_wifi_upload_ms":1000,
            "speed_mobile_upload_ms":1000,"speed_background_download_ms":1000,"speed_background_upload_ms":1000,
            "speed_download_start_delay":0,"speed_upload_start_delay":0,"speed_latency_samples":5}""")
        app.getSharedPreferences("oscontribution", 0).edit()
            .putLong("config_download_time", System.currentTimeMillis()).commit()
        ConfigHolder.getInstance().update()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * Opens MainActivity, presses the tab's start button and waits (running [eachStep] too) until one result is
     * saved; checks it and the tab's figures and gives the tab.
     */
    private fun runTestOnTab(app: Application, eachStep: () -> Unit = {}): SpeedTestFragment {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        eachStep()
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        val fragment = activity.speedtestFragment!!
        // Robolectric otherwise moves SystemClock a frame on each vsync of the tab's animations, so the engine's
        // elapsed time outran its (wall-clock) Timer and hit the timeout check, which flags an error, first.
        ShadowChoreographer.setPaused(true)
        runClock()
        val dao = SpeedTestDatabase.getInstance(app).frontendDao()
        val before = dao.getCount()
        fragment.requireView().findViewById<Button>(R.id.btStartTest).performClick()

        val deadline = System.currentTimeMillis() + 30_000
        while (dao.getCount() == before && System.currentTimeMillis() < deadline) {
            eachStep()
            idleMain()
            Thread.sleep(50)
        }
        // A moment more, so that a second save would show and the results' animations run (a frame a step).
        repeat(20) { Thread.sleep(50); idleMain() }

        assertEquals(before + 1, dao.getCount())
        val saved = dao.getLastResult()
        assertTrue("$saved", saved.downloadSpeed > 0 && saved.uploadSpeed > 0 && saved.latency >= 0)
        // The results screen shows the three figures.
        with(fragment) { assertTrue(startTestAgainButton.isEnabled && pingCircle.value > 0f && downloadCircle.value > 0f && uploadCircle.value > 0f) }
        return fragment
    }

    @Test
    fun startButtonRunsATestAgainstTheStandInAndSavesTheResult() {
        val app = Application.getInstance()
        useSdkConfig(app)
        val service = Robolectric.setupService(SpeedTestService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, SpeedTestService::class.java), service.onBind(null))

        val fragment = runTestOnTab(app)
        // No stage failed, the upload stage (UL_STARTED) showed its circle, and the host heard of the finished test.
        assertFalse(fragment.speedTestState.errorHasOccurred())
        assertEquals(1f, fragment.uploadCircle.alpha)
        assertEquals(SpeedTestDatabase.getInstance(app).frontendDao().getLastResult().id, fragment.lastTestTimeMillis)
    }

    @Test
    fun withTheNewFlowPickedTheStartButtonRunsTheSdksManualTask() {
        val app = Application.getInstance()
        useSdkConfig(app)
        PreferencesManager.getInstance().preferences.edit().putInt(ConnectionSettings.KEY_SDK_PICKED, 101).commit()
        // Robolectric neither creates bound services nor delivers starts: the test does it as Android would, and
        // enables the task SDK, whose service runs the manual task (latency, download, upload, send results; the
        // send fails as there is no client key, which also ends the test).
        val service = Robolectric.buildService(TaskSdkService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TaskSdkService::class.java), service.onBind(Intent()))
        TaskSdkService.start(app, Bundle().apply { putEnumExtra(CommandBundleCreator.BUNDLE_METHOD, ExecutionType.ENABLE_SDK) })

        runTestOnTab(app) {
            generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == TaskSdkService::class.java.name }.forEach { service.onStartCommand(it, 0, 1) }
        }
        // A run by hand: its jobs ran as such, and its data use counts as a foreground run.
        assertEquals(1, ServiceLocator.getInstance(app).getTriggerDatabase().query(NetworkStatsTable).single().foregroundExecutionCount)
    }
}
