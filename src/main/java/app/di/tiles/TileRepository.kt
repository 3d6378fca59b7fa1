/*
 * Serves map tiles for the coverage overlay by fetching each tile image over HTTP. getTile builds
 * the request URL from three sources: the base parameters of the TileUrlFactory, reached through
 * the decoder's holder; the current filterSettings; and the tile coordinates. It then sends a GET
 * and decodes the body into a 256x256 Tile, and any IOException is turned into NO_TILE.
 */
package app.di.tiles

import android.net.Uri
import app.coverage.CoverageMapFilterSettings
import app.coverage.TileBitmapDecoder
import app.coverage.TileParams
import app.coverage.data.TileServiceClient
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.io.IOException
import java.net.URL
import java.net.HttpURLConnection

class TileRepository(val tileFactory: TileBitmapDecoder) : TileProvider {
    /**
     * Callers replace this value to change the filter. Each getTile call reads it once into a
     * local, so one URL never mixes two settings.
     */
    var filterSettings = CoverageMapFilterSettings(true, true, false, 0)

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        val params = TileParams(x, y, zoom)
        val settings = filterSettings

        // Query order: base parameters, then filter parameters, then tile coordinates
        val queryParams = LinkedHashMap<String, String>()
        // Later putAll calls overwrite existing keys in place. For example, if the base parameters
        // already hold "zoom", the tile's zoom wins but keeps its original position.
        queryParams.putAll(tileFactory.tileUrlHolder.tileUrlFactory.params)
        val filterParams = LinkedHashMap<String, String>()
        if (settings.isColorBlindMap) {
            filterParams["cmap"] = "linear(b35806 22.5%,542788 45%)"
        }
        val networkId = settings.selectedNetworkId
        // A network id of 0 means all networks: 0 is sent as "all", and 42 as "42".
        if (networkId != 0) {
            filterParams["netwkID"] = networkId.toString()
        } else {
            filterParams["netwkID"] = "all"
        }
        queryParams.putAll(filterParams)
        queryParams.putAll(mutableMapOf("zoom" to params.zoom.toString(),
            "x" to params.tileX.toString(),
            "y" to params.tileY.toString()))

        val uriBuilder = Uri.parse(TileServiceClient.host()).buildUpon()
        for ((key, value) in queryParams) {
            uriBuilder.appendQueryParameter(key, value)
        }
        // These parameters are appended to the builder instead of the map because the map cannot
        // hold duplicate keys. With both flags set, the URL ends with netwkType[] values 2G, 3G
        // and 4G; with neither set, netwkType[] is left out.
        if (settings.is2g3gSelected) {
            uriBuilder.appendQueryParameter("netwkType[]", "2G")
            uriBuilder.appendQueryParameter("netwkType[]", "3G")
        }
        if (settings.is4gSelected) {
            uriBuilder.appendQueryParameter("netwkType[]", "4G")
        }
        // The builder's escaping is kept, so values such as the cmap string reach the server
        // escaped.
        val tilesUrl = uriBuilder.build().toString()

        try {
            val connection = URL(tilesUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Both timeouts are 60000 ms, that is 60 seconds each.
            connection.connectTimeout = 60000
            connection.readTimeout = 60000
            connection.connect()
            // use closes the stream after decoding. The tile size is fixed at 256 regardless of
            // the decoded data.
            return connection.inputStream.use { Tile(256, 256, tileFactory.decode(it)) }
        } catch (e: IOException) {
            return TileProvider.NO_TILE
        }
    }
}
