// Stand-in for the speed-test servers (download, upload, latency) that the SDK config names.
// Binds 127.0.0.1 on a port chosen at run time. Paths: GET /download (endless body, or ?bytes=N),
// POST or PUT /upload (body read and discarded, 200), GET /ping (204).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class SpeedTestServer {
    public final HttpServer server;

    public SpeedTestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/download", this::download);
        server.createContext("/upload", this::upload);
        server.createContext("/ping", ex -> { ex.sendResponseHeaders(204, -1); ex.close(); });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Base address, e.g. http://127.0.0.1:40123 */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void download(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        long limit = q != null && q.startsWith("bytes=") ? Long.parseLong(q.substring(6)) : Long.MAX_VALUE;
        ex.sendResponseHeaders(200, limit == Long.MAX_VALUE ? 0 : limit);
        byte[] chunk = new byte[65536];
        try (OutputStream out = ex.getResponseBody()) {
            for (long sent = 0; sent < limit; sent += chunk.length) {
                out.write(chunk, 0, (int) Math.min(chunk.length, limit - sent));
            }
        } catch (IOException closedByClient) {
        }
        ex.close();
    }

    void upload(HttpExchange ex) throws IOException {
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            while (in.read(buf) != -1) {
            }
        }
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    /** Runs until killed; prints the base address to put in the SDK config. */
    public static void main(String[] args) throws Exception {
        SpeedTestServer s = new SpeedTestServer();
        System.out.println("speed-test server at " + s.url());
        Thread.currentThread().join();
    }
}
