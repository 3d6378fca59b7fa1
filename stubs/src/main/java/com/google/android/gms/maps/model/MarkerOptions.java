package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' MarkerOptions (play-services-maps, not served here). */
public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String title;
    float alpha = 1.0f;

    public MarkerOptions position(LatLng latLng) {
        position = latLng;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor descriptor) {
        icon = descriptor;
        return this;
    }

    public MarkerOptions title(String text) {
        title = text;
        return this;
    }

    public MarkerOptions alpha(float value) {
        alpha = value;
        return this;
    }
}
