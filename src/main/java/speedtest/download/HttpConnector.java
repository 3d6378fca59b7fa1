/*
 * Connects to one server: the constructor parses the server URL once, and each openConnection call
 * makes a new HttpURLConnection from it. Every worker thread calls openConnection, so each gets
 * its own connection with the same timeouts and headers.
 */
package speedtest.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.measurement.sdk.internal.core.model.ServerInfo;
import app.measurement.sdk.internal.core.tasks.speedtest.ServerConnector;

public class HttpConnector implements ServerConnector {

    public URL url;
    public ServerInfo server;

    public HttpConnector(ServerInfo server) {
        this.server = server;
        try {
            this.url = new URL(this.server.url);
        } catch (MalformedURLException e) {
            // url stays null, openConnection() then returns null
        }
        String serverName = this.server.name;
    }

    @Override
    public String getServerName() {
        return this.server.name;
    }

    @Override
    public String getUrl() {
        return this.server.url;
    }

    /**
     * Any failure while opening is swallowed and null is returned; DownloadWorker then fails on
     * connect and records the error through recordError.
     */
    @Override
    public HttpURLConnection openConnection() {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) this.url.openConnection();
            // 2000 ms to connect and 1000 ms between reads; a slower read throws in the worker,
            // which ends that thread's loop.
            httpURLConnection.setConnectTimeout(2000);
            httpURLConnection.setReadTimeout(1000);
            // Asking for identity encoding keeps the body uncompressed, so the bytes read match
            // the bytes sent.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
        } catch (IOException | NullPointerException | IllegalStateException e) {
        }
        return httpURLConnection;
    }
}
