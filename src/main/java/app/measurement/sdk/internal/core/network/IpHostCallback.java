package app.measurement.sdk.internal.core.network;

/**
 * Result of looking up a test server's IP address.
 */
public interface IpHostCallback {
    void onError();

    void onDetected(String ipAddress, String hostName, String details);
}
