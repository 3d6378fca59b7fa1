package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' TileProvider (play-services-maps, not served here). */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
