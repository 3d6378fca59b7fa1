// Stand-in for the video hosts the video tests stream from: serves one short media file it makes
// itself at any path, with Range support (206 and Content-Range), or fails every request (503)
// when made failing. The file is the ExoPlayer stand-in's format: a header line
// "STUBMEDIA <bytes per second> <duration ms>\n" then the media bytes.
// Binds 127.0.0.1 on a port chosen at run time.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class VideoHostServer {
    public final HttpServer server;
    public final byte[] media;
    public volatile boolean failing;

    public VideoHostServer(int bytesPerSecond, int durationMs) throws IOException {
        byte[] header = ("STUBMEDIA " + bytesPerSecond + " " + durationMs + "\n").getBytes(StandardCharsets.US_ASCII);
        media = Arrays.copyOf(header, header.length + (int) ((long) bytesPerSecond * durationMs / 1000));
        for (int i = header.length; i < media.length; i++) media[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            if (failing) {
                ex.sendResponseHeaders(503, -1);
                ex.close();
                return;
            }
            int from = 0, to = media.length - 1;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + media.length);
            }
            ex.getResponseHeaders().add("Accept-Ranges", "bytes");
            ex.getResponseHeaders().add("Content-Type", "video/mp4");
            ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(media, from, to - from + 1);
            } catch (IOException ignored) {
                // the player stopped reading
            }
            ex.close();
        });
        server.start();
    }

    /** The media's address, e.g. http://127.0.0.1:40123/video/360_clipped.mp4 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/video/360_clipped.mp4";
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new VideoHostServer(50000, 10000).url());
    }

    public void stop() {
        server.stop(0);
    }
}
