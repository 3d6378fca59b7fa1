// Stand-in for the coverage tiles service (the placeholder host the coverage tab asks for tiles and
// operators). Binds 127.0.0.1 on a port chosen at run time. Paths: GET / (one tile: a 256x256 PNG
// drawn from the request's parameters) and GET /networks (the operators, a JSON list).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class CoverageServer {
    public final HttpServer server;
    /** The query of each request, in order of arrival. */
    public final List<String> tileQueries = new CopyOnWriteArrayList<>();
    public final List<String> networkQueries = new CopyOnWriteArrayList<>();
    /** What GET /networks answers. */
    public volatile String operatorsJson = "[{\"networkId\":1,\"name\":\"North Mobile\",\"hexColor\":\"#1565C0\"},"
            + "{\"networkId\":2,\"name\":\"South Telecom\",\"hexColor\":\"#C62828\",\"twitterHandle\":\"southtel\"}]";

    public CoverageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/networks", this::networks);
        server.createContext("/", this::tile);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Base address with the trailing slash, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Red shows the 2G/3G request, green the 4G one, blue the operator (netwkID); a white bar as wide
     * as the zoom level and a grey square at (x mod 256, y mod 256) mark the tile.
     */
    public static int[] colourOf(String query) {
        String q = query == null ? "" : query;
        int red = q.contains("netwkType[]=2G") ? 200 : 0;
        int green = q.contains("netwkType[]=4G") ? 200 : 0;
        String id = param(q, "netwkID");
        int blue = id == null || id.equals("all") ? 0 : 40 + (Math.abs(id.hashCode()) % 200);
        return new int[] {red, green, blue};
    }

    void tile(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        tileQueries.add(q);
        int[] rgb = colourOf(q);
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb[0], rgb[1], rgb[2]));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, Math.max(1, number(param(q, "zoom"))) * 8, 8);
        g.setColor(Color.GRAY);
        g.fillRect(Math.floorMod(number(param(q, "x")), 248), Math.floorMod(number(param(q, "y")), 248) + 8, 8, 8);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(ex, "image/png", png.toByteArray());
    }

    void networks(HttpExchange ex) throws IOException {
        networkQueries.add(ex.getRequestURI().getRawQuery());
        send(ex, "application/json", operatorsJson.getBytes(StandardCharsets.UTF_8));
    }

    static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }

    static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        ex.close();
    }

    /** Runs until killed; prints the address to set as the coverage.host setting. */
    public static void main(String[] args) throws Exception {
        CoverageServer s = new CoverageServer();
        System.out.println("coverage server at " + s.url() + " (run the app with -Dcoverage.host=" + s.url() + ")");
        Thread.currentThread().join();
    }
}
