package app.core.datacollection.measurement.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.raltatia.datacollection.measurements.MeasurementManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.MeasurementInstruction;
import app.sdk.helpers.AppContextHolder;
import stubs.server.UdpEchoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreUdpMeasurementTest {

    @Test
    public void storesARowWhoseCountsAndTimesComeFromTheExchange() throws Exception {
        UdpEchoServer server = new UdpEchoServer();
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        ConfigHolder.getInstance().config = new AppConfig(new JSONObject().put("udp_host", "127.0.0.1")
                .put("udp_port", server.port()).put("udp_packets", 10).put("udp_payload_size", 100)
                .put("udp_target_send_kbps", 800));
        CoreUdpMeasurement measurement = new CoreUdpMeasurement();
        CountDownLatch finished = new CountDownLatch(1);
        measurement.addOnFinishListener(finished::countDown);
        try {
            measurement.perform(new MeasurementInstruction("udp", MeasurementManager.MeasurementClass.CORE_X_UDP, true));
            assertTrue(finished.await(30, TimeUnit.SECONDS));
        } finally {
            server.stop();
        }

        Cursor cursor = measurement.getCursor();
        assertTrue(cursor.moveToLast());
        assertEquals(10, cursor.getInt(cursor.getColumnIndex("UDP_PACKETS_SENT")));
        for (String time : cursor.getString(cursor.getColumnIndex("UDP_RECEIVED_TIMES")).split(",")) {
            assertTrue(Long.parseLong(time) >= 0);
        }
        cursor.close();
    }
}
