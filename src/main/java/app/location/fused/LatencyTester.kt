package app.location.fused

/**
 * A source of device locations, reporting to one listener.
 */
interface LatencyTester {
    fun setListener(listener: LocationListener?)
    fun startUpdates()
    fun stopUpdates()
    fun fetchLastLocation()
}
