package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions (play-services-maps, not served here). */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float zIndex;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions zIndex(float value) {
        zIndex = value;
        return this;
    }
}
