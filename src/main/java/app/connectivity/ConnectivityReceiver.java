/*
 * Broadcast receiver that, for each intent received, asks ActivityNavigator whether a network is
 * available and passes the answer to the listener.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meteor.test.and.grade.internet.connection.speed.interfaces.ConnectivityListener;
import app.network.format.ActivityNavigator;

public class ConnectivityReceiver extends BroadcastReceiver {

    public ConnectivityListener listener;

    public ConnectivityReceiver(Context context) {
        // The context must implement ConnectivityListener or the cast throws ClassCastException; a
        // null context leaves listener null and onReceive then does nothing.
        listener = (ConnectivityListener) context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && listener != null) {
            boolean isNetworkAvailable = ActivityNavigator.isNetworkAvailable(context);
            listener.onConnectionChanged(isNetworkAvailable);
        }
    }
}
