package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' TileProvider (play-services-maps, not served here). */
public interface TileProvider {
    /** Returned when there is no tile for the coordinates. */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
