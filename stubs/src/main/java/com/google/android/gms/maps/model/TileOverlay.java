package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' TileOverlay (play-services-maps, not served here): keeps its provider and
 * fetches no tiles; clearTileCache counts the calls.
 */
public final class TileOverlay {
    private final List<TileOverlay> owner;
    private final TileProvider tileProvider;
    public int cacheClears;

    public TileOverlay(TileOverlayOptions options, List<TileOverlay> owner) {
        this.owner = owner;
        tileProvider = options.tileProvider;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public void clearTileCache() {
        cacheClears++;
    }

    public void remove() {
        owner.remove(this);
    }
}
