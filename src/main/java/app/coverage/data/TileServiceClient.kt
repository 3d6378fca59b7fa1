package app.coverage.data

import android.net.Uri
import app.coverage.NetworkQueryParams
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Asks the tiles service for the operators in the queried area: GET <host>networks with the bounding
 * box, zoom and network types, answered by a JSON list of operators.
 */
class TileServiceClient(private val httpClient: OkHttpClient, converterFactory: Moshi) : NetworksRepository {

    private val adapter: JsonAdapter<List<OperatorNetwork>> =
        converterFactory.adapter(Types.newParameterizedType(List::class.java, OperatorNetwork::class.java))

    override fun fetch(params: NetworkQueryParams): List<OperatorNetwork> {
        val builder = Uri.parse(host()).buildUpon().appendPath("networks")
            .appendQueryParameter("maxLat", params.maxLat.toString())
            .appendQueryParameter("maxLng", params.maxLng.toString())
            .appendQueryParameter("minLat", params.minLat.toString())
            .appendQueryParameter("minLng", params.minLng.toString())
            .appendQueryParameter("zoom", params.zoom.toString())
        params.networkTypes.forEach { builder.appendQueryParameter("netwkType[]", it) }
        params.networkIds.forEach { builder.appendQueryParameter("netwkID[]", it.toString()) }
        httpClient.newCall(Request.Builder().url(builder.build().toString()).build()).execute().use {
            if (!it.isSuccessful) throw IOException("networks request failed: ${it.code()}")
            return adapter.fromJson(it.body()!!.source()) ?: emptyList()
        }
    }

    companion object {
        /**
         * The tiles service's address; the setting (system property) "coverage.host" points it
         * elsewhere, e.g. at a local stand-in.
         */
        fun host(): String = System.getProperty("coverage.host", "https://tiles.example/")
    }
}
