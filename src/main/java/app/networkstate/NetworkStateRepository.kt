package app.networkstate

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.raltatia.sdk.domain.model.TransportState

/** The cellular connection state; listeners hear of each connectivity change. */
class NetworkStateRepository(val context: Context) {
    interface NetworkStateListener {
        fun onNetworkStateChanged()
    }

    private val listeners = mutableSetOf<NetworkStateListener>()

    fun transportState(): TransportState = transportState(context, NetworkCapabilities.TRANSPORT_CELLULAR)

    /** The active network's group: 1 Wi-Fi, 0 cellular, -1 none or another. */
    fun getNetworkGroup(): Int = when {
        transportState(context, NetworkCapabilities.TRANSPORT_WIFI) == TransportState.CONNECTED -> 1
        transportState() == TransportState.CONNECTED -> 0
        else -> -1
    }

    @Synchronized
    fun addListener(listener: NetworkStateListener) {
        listeners += listener
    }

    @Synchronized
    fun removeListener(listener: NetworkStateListener) {
        listeners -= listener
    }

    @Synchronized
    fun onNetworkChanged() {
        listeners.toList().forEach { it.onNetworkStateChanged() }
    }

    companion object {
        fun transportState(context: Context, transport: Int): TransportState {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork)
            return if (capabilities?.hasTransport(transport) == true) TransportState.CONNECTED
            else TransportState.DISCONNECTED
        }
    }
}
