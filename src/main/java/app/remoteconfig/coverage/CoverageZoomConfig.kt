package app.remoteconfig.coverage

/**
 * The coverage tab's zoom levels that remote config serves (coverage_tab_* keys); the welcome screen
 * stores these as the defaults.
 */
class CoverageZoomConfig(
    val coverageDefaultZoom: Int,
    val coverageMinZoom: Int,
    val coverageMaxZoom: Int,
    val networkRankMinZoom: Int,
    val networkRankMaxZoom: Int
)
