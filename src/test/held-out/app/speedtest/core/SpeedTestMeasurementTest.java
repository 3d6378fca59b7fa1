// Waits for MeasurementManager and SpeedTestMeasurement (held out, see held-out.txt); move it to
// src/test/java/app/speedtest/core once they build.
package app.speedtest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.MeasurementInstruction;
import app.measurement.sdk.internal.core.monitor.ConnectivitySource;
import app.measurement.sdk.internal.core.monitor.Monitor;
import app.storage.AppDataStore;
import app.telephony.Task;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.network.NetworkMonitor;
import sdk.core.telephony.NetworkDetailsFactory;
import stubs.server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedTestMeasurementTest {
    SpeedTestServer server;
    volatile boolean clockRunning = true;

    @After
    public void tearDown() {
        clockRunning = false;
        server.stop();
    }

    /** Robolectric's SystemClock stands still unless moved; this moves it with the wall clock. */
    void runClock() {
        new Thread(() -> {
            long last = System.nanoTime();
            while (clockRunning) {
                long now = System.nanoTime();
                ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                last = now;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }).start();
    }

    @Test
    public void runsLatencyDownloadUploadAgainstTheStandInServer() throws Exception {
        server = new SpeedTestServer();
        runClock();
        ConfigHolder config = new ConfigHolder();
        JSONObject servers = new JSONObject().put("name", "local").put("url", server.url());
        config.config = new AppConfig(new JSONObject()
                .put("speed_servers", new JSONArray().put(servers))
                .put("speed_mobile_download_ms", 1500).put("speed_wifi_download_ms", 1500)
                .put("speed_mobile_upload_ms", 1500).put("speed_wifi_upload_ms", 1500)
                .put("speed_latency_samples", 5));
        List<SpeedTestState> states = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        Context context = RuntimeEnvironment.getApplication();
        SpeedTestMeasurement test = new SpeedTestMeasurement(context, Task.INSTANCE, AppDataStore.Holder.INSTANCE,
                (result, state) -> {
                    if (states.isEmpty() || states.get(states.size() - 1) != state) {
                        states.add(state);
                    }
                },
                new NetworkMonitor(context, AppDataStore.Holder.INSTANCE, SdkEnvironment.getInstance()),
                null, new Monitor(new ConnectivitySource(AppDataStore.Holder.INSTANCE, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))),
                new NetworkDetailsFactory(new NrStateRegexMatcher(SdkEnvironment.getInstance())), config);
        test.listeners.add(done::countDown);

        test.perform(new MeasurementInstruction("manual", test, false));

        assertTrue(done.await(30, TimeUnit.SECONDS));
        SpeedMeasurementResult result = test.result;
        assertEquals(Arrays.asList(SpeedTestState.PING_RUNNING, SpeedTestState.DL_PREPARING, SpeedTestState.DL_STARTED,
                SpeedTestState.DL_RUNNING, SpeedTestState.UL_PREPARING, SpeedTestState.UL_STARTED, SpeedTestState.UL_RUNNING,
                SpeedTestState.JUST_COMPLETED), states);
        assertEquals(5, result.connections.get(0).samples.size());
        assertTrue(result.latency >= 0);
        assertEquals("local", result.downloadServer);
        assertTrue(result.downloadBytes > 0);
        assertEquals(result.downloadBytes * 8f / result.downloadTime, result.getDownloadSpeed(), 0.01f);
        assertTrue(result.uploadBytes > 0);
        assertTrue(result.getUploadSpeed() > 0);
        assertTrue(result.peakDownloadSpeed > 0 && result.peakUploadSpeed > 0);
        assertEquals("127.0.0.1", result.ipAddress);
    }
}
