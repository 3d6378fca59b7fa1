package app.measurement.collect;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Passes the newest fix of each fused location result on to its provider.
 */
public class FusedLocationCallback extends LocationCallback {
    public final FusedLocationProvider provider;

    public FusedLocationCallback(FusedLocationProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onLocationResult(LocationResult result) {
        Location location = result == null ? null : result.getLastLocation();
        if (location != null) {
            provider.onLocationResult(new TimeFixedLocation(location));
        }
    }
}
