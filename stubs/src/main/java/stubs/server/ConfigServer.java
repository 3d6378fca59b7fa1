// Stand-in for the SDK config server (the client key's API endpoint): GET /android/v3/config
// answers 200 with the SDK config JSON ("default_config.json"), holding every key the routines read,
// and its ETag; a request whose If-None-Match names that ETag gets 304 Not Modified. GET /android/v3/task_config
// answers a task SDK config ("server" id, two tasks) for TaskConfigUpdater to merge over the bundled one.
// Binds 127.0.0.1 on a port chosen at run time.
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigServer {
    public static final String CONFIG = "{"
            + "\"core_enabled\":true,\"core_delay_standard\":1000,\"core_period_standard\":15000,"
            + "\"core_first_sending_delay_ms\":0,\"core_min_sending_delay_ms\":43200000,"
            + "\"core_max_sending_delay_ms\":259200000,"
            + "\"duplicate_check_method\":1,\"duplicate_threshold_ms\":10000,"
            + "\"location_optional\":[\"cells\"],"
            + "\"speed_cell_enabled\":false,\"speed_cell_delay\":60000,\"speed_cell_period\":86400000,"
            + "\"speed_oneshot_enabled\":false,\"speed_oneshot_delay_ms\":60000,"
            + "\"speed_wifi_enabled\":false,\"speed_wifi_delay\":60000,\"speed_wifi_period\":86400000,"
            + "\"udp_cell_enabled\":false,\"udp_cell_delay\":60000,\"udp_cell_period\":86400000,"
            + "\"udp_wifi_enabled\":false,\"udp_wifi_delay\":60000,\"udp_wifi_period\":86400000,"
            + "\"video_cell_enabled\":false,\"video_cell_delay\":60000,\"video_cell_period\":86400000,"
            + "\"video_wifi_enabled\":false,\"video_wifi_delay\":60000,\"video_wifi_period\":86400000,"
            + "\"reflection_enabled\":false,\"reflection_delay\":60000,\"reflection_period\":86400000,"
            + "\"cell_scan_mode\":1,\"location_age_method\":0,\"location_age_limit_ms\":30000,"
            + "\"location_accuracy_threshold\":50.0,\"cell_info_enabled\":true,\"service_state_enabled\":true"
            + "}";

    public static final String TASK_CONFIG = "{\"id\":\"server\",\"version\":2,\"tasks\":["
            + "{\"name\":\"ip_on_screen_on\",\"triggers\":[\"on_screen_on\"],\"jobs\":[\"PUBLIC_IP\"],\"repeat_count\":3},"
            + "{\"name\":\"ip_on_wifi\",\"triggers\":[\"on_wifi_connected\"],\"jobs\":[\"PUBLIC_IP\"]}]}";

    public static final String ETAG = "\"config-1\"";

    public final HttpServer server;
    public final AtomicInteger requests = new AtomicInteger();

    public ConfigServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/android/v3/config", ex -> {
            requests.incrementAndGet();
            if (ETAG.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
                ex.close();
                return;
            }
            byte[] body = CONFIG.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            ex.getResponseHeaders().add("ETag", ETAG);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
        });
        server.createContext("/android/v3/task_config", ex -> {
            byte[] body = TASK_CONFIG.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
            ex.close();
        });
        server.start();
    }

    /** The API endpoint to put in a client key, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new ConfigServer().url());
    }
}
