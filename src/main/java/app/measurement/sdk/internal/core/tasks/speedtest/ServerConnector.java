package app.measurement.sdk.internal.core.tasks.speedtest;

import java.net.HttpURLConnection;

/**
 * Opens connections to one selected test server.
 */
public interface ServerConnector {
    String getServerName();

    String getUrl();

    HttpURLConnection openConnection();
}
