package app.core.datacollection.measurement.udp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.raltatia.datacollection.measurements.udptest.UdpMeasurementResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.UdpEchoServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UdpEchoExchangeTest {

    JSONObject settings(int port) throws Exception {
        return new JSONObject().put("udp_provider_name", "local").put("udp_host", "127.0.0.1")
                .put("udp_port", port).put("udp_packets", 20).put("udp_payload_size", 100)
                .put("udp_target_send_kbps", 800).put("udp_echo_factor", 0.5).put("udp_timeout_ms", 2000);
    }

    @Test
    public void theRowCarriesEachDatagramsSendAndEchoTime() throws Exception {
        UdpEchoServer server = new UdpEchoServer();
        UdpMeasurementResult result = new UdpMeasurementResult();
        try {
            result.data = UdpEchoExchange.run(RuntimeEnvironment.getApplication(), "udp", settings(server.port()));
        } finally {
            server.stop();
        }

        ContentValues row = result.fillContentValues(new ContentValues());
        assertEquals(20, (int) row.getAsInteger("UDP_PACKETS_SENT"));
        assertEquals("127.0.0.1", row.getAsString("UDP_IP"));
        assertEquals("local", row.getAsString("UDP_PROVIDER_NAME"));
        String[] sent = row.getAsString("UDP_SENT_TIMES").split(",");
        String[] received = row.getAsString("UDP_RECEIVED_TIMES").split(",");
        assertEquals(20, received.length);
        for (int i = 0; i < 20; i++) {
            assertTrue(Long.parseLong(received[i]) >= Long.parseLong(sent[i]));
        }
        // 100 bytes at 800 kbit/s: one datagram a millisecond
        assertTrue(Long.parseLong(sent[19]) >= 19);
        assertFalse(row.getAsBoolean("UDP_NETWORK_CHANGED"));
        JSONArray events = new JSONArray(row.getAsString("UDP_EVENTS"));
        assertEquals("20", events.getJSONObject(1).getString("RECEIVED"));
    }

    @Test
    public void withoutAProviderNothingIsSentAndTheErrorIsAnEvent() throws Exception {
        UdpMeasurementResult result = new UdpMeasurementResult();
        result.data = UdpEchoExchange.run(RuntimeEnvironment.getApplication(), "udp", new JSONObject());

        ContentValues row = result.fillContentValues(new ContentValues());
        assertEquals(0, (int) row.getAsInteger("UDP_PACKETS_SENT"));
        assertEquals("ERROR", new JSONArray(row.getAsString("UDP_EVENTS")).getJSONObject(1).getString("name"));
    }
}
