/*
 * HTTPS form of the connector: it keeps the parent's URL handling, timeouts and headers, and
 * installs a new TlsSocketFactory on each connection it opens.
 */
package speedtest.download;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import app.measurement.sdk.internal.core.model.ServerInfo;
import app.measurement.sdk.internal.core.network.TlsSocketFactory;

public class HttpsConnector extends HttpConnector {
    public HttpsConnector(ServerInfo server) {
        super(server);
    }

    @Override
    public HttpURLConnection openConnection() {
        // If the parent returns null, setSSLSocketFactory throws NullPointerException, which is
        // caught, so null is passed on to the worker.
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.openConnection();
        try {
            httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory());
        } catch (NullPointerException | NoSuchAlgorithmException | KeyManagementException e) {
        }
        return httpsURLConnection;
    }
}
