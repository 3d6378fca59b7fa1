/*
 * Bounding box as max and min latitude/longitude, plus zoom and network filters.
 */
package app.coverage

data class NetworkQueryParams(
    val maxLat: Double,
    val maxLng: Double,
    val minLat: Double,
    val minLng: Double,
    val zoom: Float,
    val networkTypes: List<String>,
    val networkIds: List<Int>
)
