package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;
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
import app.sdk.helpers.AppContextHolder;
import app.ui.RemoteUiListener;
import app.ui.SpeedTestUiResult;
import sdk.data.collection.remote.SpeedTestCallback;
import stubs.server.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpeedMeasurementTest {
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
    public void aManualSpeedTestRunsLatencyDownloadUploadAgainstTheStandInServerAndStoresItsRow() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        server = new SpeedTestServer();
        runClock();
        JSONObject servers = new JSONObject().put("name", "local").put("url", server.url());
        ConfigHolder.getInstance().config = new AppConfig(new JSONObject()
                .put("speed_servers", new JSONArray().put(servers))
                .put("speed_mobile_download_ms", 1500).put("speed_wifi_download_ms", 1500)
                .put("speed_mobile_upload_ms", 1500).put("speed_wifi_upload_ms", 1500)
                .put("speed_latency_samples", 5));
        List<SpeedTestState> states = new CopyOnWriteArrayList<>();
        SpeedMeasurement measurement = new SpeedMeasurement();
        measurement.context = new UiUpdateReporter(new RemoteUiListener(AppContextHolder.appContext, new SpeedTestCallback.Stub() {
            @Override
            public void onError(int code) {
            }

            @Override
            public void onUiUpdate(SpeedTestUiResult result, SpeedTestState state) {
                // Progress comes from the transfer threads too, so a state may repeat late; each counts once.
                if (!states.contains(state)) {
                    states.add(state);
                }
            }
        }));
        CountDownLatch done = new CountDownLatch(1);
        measurement.addOnFinishListener(done::countDown);
        MeasurementInstruction instruction = new MeasurementInstruction("manual", MeasurementManager.MeasurementClass.SPEED, true);
        instruction.background = false;

        measurement.perform(instruction);

        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(Arrays.asList(SpeedTestState.PING_RUNNING, SpeedTestState.DL_PREPARING, SpeedTestState.DL_STARTED,
                SpeedTestState.DL_RUNNING, SpeedTestState.UL_PREPARING, SpeedTestState.UL_STARTED, SpeedTestState.UL_RUNNING,
                SpeedTestState.JUST_COMPLETED), states);
        SpeedMeasurementResult result = measurement.speedRunner.result;
        assertEquals(5, result.connections.get(0).samples.size());
        assertTrue(result.latency >= 0);
        assertEquals("local", result.downloadServer);
        assertTrue(result.downloadBytes > 0);
        assertEquals(result.downloadBytes * 8f / result.downloadTime, result.getDownloadSpeed(), 0.01f);
        assertTrue(result.uploadBytes > 0);
        assertTrue(result.getUploadSpeed() > 0);
        assertTrue(result.peakDownloadSpeed > 0 && result.peakUploadSpeed > 0);
        assertEquals("127.0.0.1", result.ipAddress);
        Cursor row = SpeedDatabase.database.rawQuery("select * from speed", null);
        assertEquals(1, row.getCount());
        row.close();
    }
}
