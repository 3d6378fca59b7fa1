package api.secrets.repository

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.datasource.LastLocationProvider
import java.util.concurrent.CopyOnWriteArraySet

/** The device's location for the task jobs: the newest last-known fix, and fresh fixes on request. */
class LocationRepository(private val context: Context) : LocationListener {
    interface LocationRepositoryListener {
        fun onLocationUpdated(deviceLocation: Location)
    }

    private val listeners = CopyOnWriteArraySet<LocationRepositoryListener>()
    private val lastLocationProvider = LastLocationProvider(context)
    private val manager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Stops any update asked for by an earlier run. */
    fun initialise() {
        manager.removeUpdates(this)
    }

    fun getLastLocation(): Location? = lastLocationProvider.lastKnownLocation()

    fun addListener(listener: LocationRepositoryListener) {
        listeners += listener
    }

    fun removeListener(listener: LocationRepositoryListener) {
        listeners -= listener
    }

    /** Asks each enabled provider for updates, delivered on the main thread to the listeners. */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdate() {
        try {
            manager.getProviders(true).forEach { manager.requestLocationUpdates(it, 0L, 0f, this, Looper.getMainLooper()) }
        } catch (e: SecurityException) {
        }
    }

    override fun onLocationChanged(location: Location) {
        manager.removeUpdates(this)
        listeners.forEach { it.onLocationUpdated(location) }
    }
}
