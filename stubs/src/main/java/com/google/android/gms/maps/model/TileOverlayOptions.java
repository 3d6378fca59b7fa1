package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' TileOverlayOptions (play-services-maps, not served here). */
public final class TileOverlayOptions {
    TileProvider tileProvider;
    boolean fadeIn = true;

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileOverlayOptions fadeIn(boolean fade) {
        fadeIn = fade;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
