package com.raltatia.sdk.data.task

import android.app.AlarmManager
import android.app.Application
import android.content.Intent
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import app.config.AppConfig
import app.config.ConfigHolder
import app.di.ServiceLocator
import app.sdk.helpers.appContext
import org.json.JSONArray
import org.json.JSONObject
import api.secrets.TaskSdk
import lib.sdk.shared.base.SdkDependencies
import app.jobs.measure.ownClientKey
import org.robolectric.shadows.ShadowSystemClock
import stubs.server.DataServer
import stubs.server.SpeedTestServer
import java.time.Duration
import java.util.concurrent.Executors
import stubs.server.IpEchoServer
import stubs.server.VideoHostServer
import android.Manifest
import android.location.Location
import android.location.LocationManager
import app.scheduling.CommandBundleCreator
import app.sdk.core.domain.job.BaseJob
import app.sdk.core.domain.job.JobFactory
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.data.trigger.TriggerType
import sdk.core.internal.data.database.entity.NetworkStatsTable
import sdk.core.internal.data.database.entity.JobResultTable
import com.raltatia.sdk.domain.task.TaskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

// The task SDK's service runs the commands it is started with: tasks from the bundled task config,
// run by their triggers through the dynamic receivers.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskSdkServiceTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val serviceLocator = ServiceLocator.getInstance(app)

    private fun start(type: ExecutionType, extras: Bundle = Bundle()): ServiceController<TaskSdkService> {
        extras.putEnumExtra(CommandBundleCreator.BUNDLE_METHOD, type)
        val controller = Robolectric.buildService(TaskSdkService::class.java, Intent(app, TaskSdkService::class.java).putExtras(extras))
            .create().startCommand(0, 1)
        serviceLocator.backgroundExecutor().submit {}.get()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    private fun powerReceiverRegistered() =
        shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_POWER_CONNECTED) }

    @Test
    fun enableSchedulesTheSeedTasksPowerRunsItsJobsDisableRemovesThem() {
        val jobsRun = CopyOnWriteArrayList<String>()
        val allRun = CountDownLatch(4)
        serviceLocator.jobFactory = JobFactory { type ->
            object : BaseJob() {
                override val jobName = type.name
                override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
                    jobsRun += "$taskName:$jobName"
                    allRun.countDown()
                }
            }
        }

        start(ExecutionType.ENABLE_SDK)
        assertEquals(listOf("speed_on_power", "ip_on_screen_on", "video_on_wifi", "reflection_on_cellular", "manual"),
            serviceLocator.taskConfigScheduler.getTasks().map { it.name })
        assertTrue(powerReceiverRegistered())
        assertTrue(TriggerType.ON_POWER_CONNECTED in serviceLocator.triggerManager.getDataSource().getTriggers().map { it.triggerType })

        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(allRun.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "SEND_RESULTS").map { "speed_on_power:$it" }, jobsRun)
        // Its data use is recorded before the results are sent, as a scheduled (background) run.
        val usage = serviceLocator.getTriggerDatabase().query(NetworkStatsTable).single()
        assertEquals(listOf("speed_on_power", 0, 1), listOf(usage.taskName, usage.foregroundExecutionCount, usage.backgroundExecutionCount))

        start(ExecutionType.DISABLE_SDK)
        assertTrue(serviceLocator.taskConfigScheduler.getTasks().isEmpty())
        assertFalse(powerReceiverRegistered())
        assertFalse(serviceLocator.triggerManager.getDataSource().hasTriggers())
    }

    /** Enables the SDK with a task config of one's own, one task [task] with a fake PUBLIC_IP job, and gives its run. */
    private fun enableWithOwnTask(task: JSONObject): CountDownLatch {
        val ran = CountDownLatch(1)
        serviceLocator.jobFactory = JobFactory { type ->
            object : BaseJob() {
                override val jobName = type.name
                override fun execute(executionTime: Long, taskName: String, dataEndpoint: String, isTestTask: Boolean) {
                    if (taskName == "own") ran.countDown()
                }
            }
        }
        start(ExecutionType.ENABLE_SDK)
        serviceLocator.taskConfigUpdater.applyConfig(JSONObject().put("id", "own").put("version", 1)
            .put("tasks", JSONArray().put(task.put("name", "own").put("jobs", JSONArray().put("PUBLIC_IP")))).toString(), true, true)
        shadowOf(Looper.getMainLooper()).idle()
        return ran
    }

    @Test
    fun aTaskWithALongDelayGetsAnAlarmAtItsTimeWhichRunsItThroughTheService() {
        val ran = enableWithOwnTask(JSONObject().put("triggers", JSONArray().put("on_screen_on")).put("initial_delay", 60_000))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()

        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        assertEquals(serviceLocator.taskRepository.getTask("own")!!.schedule.executionTime, alarm.triggerAtTime)
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS))
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        Robolectric.buildService(TaskSdkService::class.java, started).create().startCommand(0, 2)
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun aReportedFixRunsATaskTriggeredByAnImprovedLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val ran = enableWithOwnTask(JSONObject().put("triggers", JSONArray().put("on_location_improved")))
        assertFalse(ran.await(200, TimeUnit.MILLISECONDS))
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis() })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ran.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun eachScreenOnRunsTheRealPublicIpJobAgainstTheEchoAndRecordsItsResult() {
        val echo = IpEchoServer()
        try {
            appContext = app
            ConfigHolder.getInstance().config = AppConfig(JSONObject().put("public_ip_endpoint", echo.url()))
            start(ExecutionType.ENABLE_SDK)
            fun results() = serviceLocator.getTriggerDatabase().query(JobResultTable).filter { it.jobType == "PUBLIC_IP" }
            fun task() = serviceLocator.taskRepository.getScheduledTaskByName("ip_on_screen_on")!!
            for (run in 1..2) {
                app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
                shadowOf(Looper.getMainLooper()).idle()
                // The run ends with the task back waiting for its triggers, counted.
                val deadline = System.currentTimeMillis() + 5000
                while ((results().size < run || task().schedule.executionCount < run) && System.currentTimeMillis() < deadline) Thread.sleep(20)
                assertEquals(TaskState.WAITING_FOR_TRIGGERS, task().state)
            }
            val rows = results()
            assertEquals(listOf("ip_on_screen_on", "ip_on_screen_on"), rows.map { it.taskName })
            assertEquals(2, rows.map { it.taskId }.distinct().size)
            assertTrue(rows.all { JSONObject(it.result).getString("publicIpV4") == "127.0.0.1" })
        } finally {
            echo.stop()
        }
    }

    @Test
    fun theSeedsVideoTaskPlaysFromTheVideoHostAndRecordsItsResult() {
        val host = VideoHostServer(20000, 1500)
        System.setProperty("video.url", host.url())
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER,
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis() })
            start(ExecutionType.ENABLE_SDK)
            start(ExecutionType.SCHEDULE_TASK, CommandBundleCreator().createScheduleTaskBundle(3, "video_on_wifi"))

            fun results() = serviceLocator.getTriggerDatabase().query(JobResultTable).filter { it.taskName == "video_on_wifi" }
            val deadline = System.currentTimeMillis() + 15_000
            while (results().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertEquals("YOUTUBE", JSONObject(results().single().result).getString("platform"))
        } finally {
            System.clearProperty("video.url")
            host.stop()
        }
    }

    @Test
    fun powerRunsTheSeedSpeedTaskWhoseResultsAndDataUseAreRecordedAndSentToTheDataServer() {
        val speedServer = SpeedTestServer()
        val dataServer = DataServer("client-1", "hmac")
        val clock = Executors.newSingleThreadExecutor().apply {
            // Robolectric's SystemClock stands still; the runners time their tests by it.
            submit { while (!Thread.interrupted()) { ShadowSystemClock.advanceBy(Duration.ofMillis(5)); Thread.sleep(5) } }
        }
        try {
            appContext = app
            ConfigHolder.getInstance().config = AppConfig(JSONObject()
                .put("speed_servers", JSONArray().put(JSONObject().put("name", "local").put("url", speedServer.url())))
                .put("speed_background_download_ms", 1000).put("speed_background_upload_ms", 1000).put("speed_latency_samples", 3))
            TaskSdk.initialise(app, ownClientKey("client-1", "secret", "hmac", "code", dataServer.url(), dataServer.url(), dataServer.url()))
            start(ExecutionType.ENABLE_SDK)
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
            app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
            shadowOf(Looper.getMainLooper()).idle()

            val deadline = System.currentTimeMillis() + 30_000
            while (dataServer.received.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            val upload = dataServer.received.single()
            assertTrue(upload.signatureValid)
            assertEquals("speed_on_power", upload.body.getString("task_name"))
            val results = upload.body.getJSONArray("results").let { array -> (0 until array.length()).map { array.getJSONObject(it) } }
            assertEquals(listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED"), results.map { it.getString("job_name") })
            val (latency, download, upload2) = results.map { it.getJSONObject("result") }
            assertEquals(3, latency.getJSONArray("results").getJSONObject(0).getJSONArray("samples").length())
            assertTrue(latency.getInt("latency") >= 0 && download.getLong("speed") > 0 && upload2.getLong("speed") > 0)
            // Once the server answered, the sent results leave job_results.
            fun unsent() = serviceLocator.getTriggerDatabase().query(JobResultTable).filter { it.taskName == "speed_on_power" }
            while (unsent().isNotEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertTrue(unsent().isEmpty())
            assertEquals("speed_on_power", serviceLocator.getTriggerDatabase().query(NetworkStatsTable).single().taskName)
        } finally {
            clock.shutdownNow()
            SdkDependencies.INSTANCE.setApiSecret(null)
            speedServer.stop()
            dataServer.stop()
        }
    }

    @Test
    fun anEmptyApiKeyIsRejectedAndStopsTheStart() {
        val controller = start(ExecutionType.API_KEY, Bundle().apply { putString("API_KEY", "") })
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
    }
}
