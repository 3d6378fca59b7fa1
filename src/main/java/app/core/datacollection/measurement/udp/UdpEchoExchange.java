package app.core.datacollection.measurement.udp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Process;

import org.json.JSONObject;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import app.measurement.sdk.internal.core.tasks.Task;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;
import internal.collection.common.shared.data.measurement.udp.UdpTestData;

/**
 * The UDP test itself: sends udp_packets datagrams of udp_payload_size bytes at
 * udp_target_send_kbps to the provider (udp_provider_name, udp_host, udp_port), each starting with
 * its sequence number and udp_echo_factor, and takes the provider's echoes until all arrived or
 * udp_timeout_ms after the last send.
 */
public class UdpEchoExchange {

    public static UdpTestData run(Context context, String name, JSONObject settings) {
        UdpTestData data = new UdpTestData();
        data.name = name;
        data.providerName = settings.optString("udp_provider_name", "");
        data.host = settings.optString("udp_host", "");
        int port = settings.optInt("udp_port", 0);
        int packets = settings.optInt("udp_packets", 100);
        data.payloadSize = Math.max(8, settings.optInt("udp_payload_size", 160));
        data.targetSendKbps = settings.optInt("udp_target_send_kbps", 100);
        data.echoFactor = (float) settings.optDouble("udp_echo_factor", 1.0);
        long timeoutMs = settings.optLong("udp_timeout_ms", 2000);

        TaskEventRecorder recorder = new TaskEventRecorder();
        recorder.start();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String networkBefore = network(connectivity);
        int uid = Process.myUid();
        long txBefore = TrafficStats.getUidTxBytes(uid);
        long rxBefore = TrafficStats.getUidRxBytes(uid);
        final long start = System.currentTimeMillis();
        final long[] sent = new long[packets];
        final long[] received = new long[packets];
        Arrays.fill(sent, -1);
        Arrays.fill(received, -1);
        recorder.record(new Task("START", null, 0));

        try (final DatagramSocket socket = new DatagramSocket()) {
            InetAddress address = InetAddress.getByName(data.host);
            data.ip = address.getHostAddress();
            socket.connect(address, port);
            Thread receiver = new Thread(() -> {
                byte[] buf = new byte[65535];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket in = new DatagramPacket(buf, buf.length);
                        socket.receive(in);
                        int seq = ByteBuffer.wrap(buf, 0, 4).getInt();
                        synchronized (received) {
                            if (in.getLength() >= 8 && seq >= 0 && seq < packets && received[seq] < 0) {
                                received[seq] = System.currentTimeMillis() - start;
                                received.notifyAll();
                            }
                        }
                    } catch (Exception closed) {
                        return;
                    }
                }
            }, "udp-receive");
            receiver.start();

            // bits per datagram / kbit per s = ms between sends
            double intervalMs = data.targetSendKbps > 0 ? data.payloadSize * 8.0 / data.targetSendKbps : 0;
            ByteBuffer payload = ByteBuffer.allocate(data.payloadSize);
            for (int i = 0; i < packets; i++) {
                long wait = start + Math.round(i * intervalMs) - System.currentTimeMillis();
                if (wait > 0) {
                    Thread.sleep(wait);
                }
                payload.clear();
                payload.putInt(i).putFloat(data.echoFactor);
                // stamped before sending, so an echo can't come back earlier than its send time
                sent[i] = System.currentTimeMillis() - start;
                socket.send(new DatagramPacket(payload.array(), data.payloadSize));
                data.packetsSent++;
            }
            long end = System.currentTimeMillis() + timeoutMs;
            synchronized (received) {
                while (count(received) < data.packetsSent && System.currentTimeMillis() < end) {
                    received.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            recorder.recordError(e, System.currentTimeMillis() - start);
        }

        synchronized (received) {
            recorder.record(new Task("END", new Task.Parameter[]{
                    new Task.Parameter("SENT", String.valueOf(data.packetsSent)),
                    new Task.Parameter("RECEIVED", String.valueOf(count(received)))},
                    System.currentTimeMillis() - start));
            data.sentTimes = join(sent);
            data.receivedTimes = join(received);
        }
        data.traffic = "{\"tx\":" + (TrafficStats.getUidTxBytes(uid) - txBefore)
                + ",\"rx\":" + (TrafficStats.getUidRxBytes(uid) - rxBefore) + "}";
        data.networkChanged = !networkBefore.equals(network(connectivity));
        data.events = recorder.stop();
        return data;
    }

    /** The active network's type and subtype, "none" without one. */
    static String network(ConnectivityManager connectivity) {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info == null ? "none" : info.getType() + "/" + info.getSubtype();
    }

    static int count(long[] times) {
        int n = 0;
        for (long t : times) {
            if (t >= 0) {
                n++;
            }
        }
        return n;
    }

    static String join(long[] times) {
        StringBuilder builder = new StringBuilder();
        for (long t : times) {
            builder.append(builder.length() == 0 ? "" : ",").append(t);
        }
        return builder.toString();
    }
}
