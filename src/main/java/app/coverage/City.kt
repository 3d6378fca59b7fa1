/*
 * Describes a city by names and coordinates, precomputing a platform Location and a country/region
 * label when constructed.
 */
package app.coverage

import android.location.Location
import com.google.android.gms.maps.model.LatLng

data class City(
    val countryName: String = "",
    val name: String = "",
    val asciiName: String = "",
    val region: String = "",
    val latitude: Double = 51.532531,
    val longitude: Double = -0.105936
) {

    val location: Location = Location("city").also {
        it.latitude = latitude
        it.longitude = longitude
    }

    /**
     * Country alone when region is blank, else "country, region".
     */
    val label: String = StringBuilder().append(countryName).apply {
        if (region.isNotBlank()) {
            append(", ").append(region)
        }
    }.toString()

    /**
     * The platform writes the distance in metres into the one-slot array, which is read back
     * below.
     */
    fun distanceTo(target: LatLng): Float {
        val result = FloatArray(1)
        Location.distanceBetween(
            latitude,
            longitude,
            target.latitude,
            target.longitude,
            result
        )
        return result[0]
    }
}
