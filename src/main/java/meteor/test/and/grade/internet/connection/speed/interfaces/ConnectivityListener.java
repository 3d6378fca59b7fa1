package meteor.test.and.grade.internet.connection.speed.interfaces;

/**
 * Told by ConnectivityReceiver whether a network is available after each connectivity change.
 */
public interface ConnectivityListener {
    void onConnectionChanged(boolean isConnected);
}
