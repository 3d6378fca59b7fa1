package app.datasource

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.trigger.BaseTriggerDataSource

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

class LocationDataSource(val locationProvider: LastLocationProvider) : BaseTriggerDataSource()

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
