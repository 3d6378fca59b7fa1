// Stand-in for the SDK data server (the client key's data endpoint): POST /android/v3/<type>
// (core, report, speed, video, udp, reflection, daily; task for the task SDK's job results). It gunzips a body sent with
// Content-Encoding: gzip, parses the JSON, checks X-CLIENT-ID and the X-hmac signature (HMAC-SHA256
// of the body bytes as sent, lower-case hex, under the client's hmac key; X-hmac-version 2), keeps
// each request in `received` and answers `status` (200 unless a test sets another); a bad
// signature gets 401. Binds 127.0.0.1 on a port chosen at run time.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DataServer {

    /** One request as received: its type (the last path segment), the parsed body, the checks. */
    public static class Upload {
        public final String type;
        public final JSONObject body;
        public final boolean signatureValid;

        Upload(String type, JSONObject body, boolean signatureValid) {
            this.type = type;
            this.body = body;
            this.signatureValid = signatureValid;
        }
    }

    public final String clientId;
    public final String hmacKey;
    public final HttpServer server;
    public final List<Upload> received = new CopyOnWriteArrayList<>();
    public volatile int status = 200;

    public DataServer(String clientId, String hmacKey) throws IOException {
        this.clientId = clientId;
        this.hmacKey = hmacKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/android/v3/", this::handle);
        server.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            byte[] raw = readAll(ex.getRequestBody());
            boolean valid = clientId.equals(ex.getRequestHeaders().getFirst("X-CLIENT-ID"))
                    && "2".equals(ex.getRequestHeaders().getFirst("X-hmac-version"))
                    && hmac(raw).equals(ex.getRequestHeaders().getFirst("X-hmac"));
            byte[] json = "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))
                    ? readAll(new GZIPInputStream(new ByteArrayInputStream(raw))) : raw;
            String path = ex.getRequestURI().getPath();
            received.add(new Upload(path.substring(path.lastIndexOf('/') + 1),
                    new JSONObject(new String(json, StandardCharsets.UTF_8)), valid));
            ex.sendResponseHeaders(valid ? status : 401, -1);
        } catch (Exception e) {
            ex.sendResponseHeaders(400, -1);
        } finally {
            ex.close();
        }
    }

    private String hmac(byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    /** The data endpoint to put in a client key, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new DataServer(args[0], args[1]).url());
    }
}
