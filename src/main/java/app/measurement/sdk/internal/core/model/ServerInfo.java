package app.measurement.sdk.internal.core.model;

/**
 * A speed-test server: its name and its base (or test) URL.
 */
public class ServerInfo {
    public final String name;
    public final String url;

    public ServerInfo(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
