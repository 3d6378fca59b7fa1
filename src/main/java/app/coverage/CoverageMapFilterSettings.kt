/*
 * Mutable filter choices for the coverage map: which network generations to show, colour-blind
 * mode and the selected network.
 */
package app.coverage

data class CoverageMapFilterSettings(
    var is2g3gSelected: Boolean,
    var is4gSelected: Boolean,
    var isColorBlindMap: Boolean,
    var selectedNetworkId: Int = 0,
    var selectedNetworkName: String = "",
    var selectedNetworkTypeDisplay: String = ""
)
