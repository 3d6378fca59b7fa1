package com.google.android.gms.location;

/** Stand-in for the fused location API's LocationCallback (play-services-location, not served here). */
public class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
