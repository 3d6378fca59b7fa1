package app.datasource

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import app.trigger.BaseTriggerDataSource
import app.trigger2.listener.TriggerListener

class LastLocationProvider(val context: Context) {
    /** The newest last-known fix of any provider, null without one or without permission. */
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        }
    }
}

/** While it has a listener, it hears each new fix (the passive provider's: any provider's) and tells the listener. */
class LocationDataSource(val locationProvider: LastLocationProvider) : BaseTriggerDataSource(), LocationListener {
    override var listener: TriggerListener? = null
        @SuppressLint("MissingPermission")
        set(value) {
            field = value
            val manager = locationProvider.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            try {
                if (value == null) manager.removeUpdates(this)
                else manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper())
            } catch (e: SecurityException) {
            }
        }

    override fun onLocationChanged(location: Location) = notifyListener()
}

class LocationSettingsRepository(val context: Context) {
    class LocationSettings(val isEnabled: Boolean)

    fun currentSettings(): LocationSettings {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationSettings(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.isLocationEnabled
            else manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        )
    }
}

class LocationSettingsDataSource(val locationSettingsRepository: LocationSettingsRepository) : BaseTriggerDataSource()
