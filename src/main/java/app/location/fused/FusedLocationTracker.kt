/*
 * Delivers the device location to one LocationListener through the fused location provider.
 * startUpdates first reports the cached last location, then, if fine location permission is
 * granted, requests a single high-accuracy fix on the main looper. Locations and failures both go
 * to the listener, and stopUpdates unregisters the callback. Set the listener before starting,
 * because results are dropped while it is null.
 */
package app.location.fused

import android.annotation.SuppressLint
import android.os.Looper
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult

class FusedLocationTracker(
    private val fusedLocationClient: FusedLocationProviderClient,
    private val permissionChecker: PermissionChecker
) : LatencyTester {

    /**
     * Shared by the update callback and the last-location task, and read when each result arrives,
     * so replacing it redirects results still pending.
     */
    private var listener: LocationListener? = null

    private val locationResultCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            val message = "onLocationResult: $locationResult"
            // A null result yields null here, so the listener can receive a null location.
            listener?.onLocation(locationResult?.lastLocation)
        }

    }

    override fun stopUpdates() {
        fusedLocationClient.removeLocationUpdates(locationResultCallback)
    }

    override fun setListener(listener: LocationListener?) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    override fun startUpdates() {
        // Without permission, this call and the else branch below each call onError, so the
        // listener sees two errors.
        fetchLastLocation()
        if (permissionChecker.hasFineLocationPermission()) {
            val locationRequest: LocationRequest = LocationRequest().apply {
                setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                setNumUpdates(1) // a single update only
            }
            // Passing the same callback object is what lets stopUpdates remove this request.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationResultCallback, Looper.getMainLooper())
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }

    @SuppressLint("MissingPermission")
    override fun fetchLastLocation() {
        if (permissionChecker.hasFineLocationPermission()) {
            fusedLocationClient.lastLocation.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    listener?.onLocation(task.result)
                } else {
                    listener?.onError(task.exception?.message)
                }
            }
        } else {
            listener?.onError("Fine location permission not granted.")
        }
    }
}
