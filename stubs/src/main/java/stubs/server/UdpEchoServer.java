// Stand-in for the UDP test's echo provider that the SDK config names ("udp_host", "udp_port").
// Each datagram is answered with one of round(length x echo factor) bytes (at least the 8-byte
// header) that starts with the received header: a 4-byte sequence number and the 4-byte float
// echo factor. Binds 127.0.0.1 on a port chosen at run time.
package stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class UdpEchoServer {
    public final DatagramSocket socket;

    public UdpEchoServer() throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        Thread thread = new Thread(this::serve, "udp-echo");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    void serve() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                socket.receive(in);
                if (in.getLength() < 8) {
                    continue;
                }
                float factor = ByteBuffer.wrap(buf, 4, 4).getFloat();
                byte[] out = new byte[Math.max(8, Math.round(in.getLength() * factor))];
                System.arraycopy(buf, 0, out, 0, 8);
                socket.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (IOException closed) {
            }
        }
    }

    /** Runs until killed; prints the port to put in the SDK config. */
    public static void main(String[] args) throws Exception {
        UdpEchoServer s = new UdpEchoServer();
        System.out.println("UDP echo server at 127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }
}
