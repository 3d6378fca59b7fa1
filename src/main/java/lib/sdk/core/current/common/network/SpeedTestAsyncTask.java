package lib.sdk.core.current.common.network;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.URL;

import app.measurement.sdk.internal.core.network.IpHostCallback;

/**
 * Looks up the IP address of a test URL's host off the main thread.
 */
public class SpeedTestAsyncTask extends AsyncTask<String, Void, Void> {
    public final IpHostCallback callback;

    public SpeedTestAsyncTask(IpHostCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(String... urls) {
        try {
            String host = new URL(urls[0]).getHost();
            InetAddress address = InetAddress.getByName(host);
            callback.onDetected(address.getHostAddress(), host, address.getCanonicalHostName());
        } catch (Exception e) {
            callback.onError();
        }
        return null;
    }
}
