package app.location

import android.location.Location

/** A location is valid when there is one and it is at most maxAgeMillis old. */
class LocationValidator(val maxAgeMillis: Long) {
    fun isValid(location: Location?): Boolean =
        location != null && System.currentTimeMillis() - location.time <= maxAgeMillis
}
