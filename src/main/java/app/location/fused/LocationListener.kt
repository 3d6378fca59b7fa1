package app.location.fused

import android.location.Location

/**
 * Receives what a LatencyTester finds: a location (null when none is known) or an error message.
 */
interface LocationListener {
    fun onLocation(location: Location?)
    fun onError(message: String?)
}
