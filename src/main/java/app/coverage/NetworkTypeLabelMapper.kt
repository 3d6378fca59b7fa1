/*
 * Builds a display label from the selected network generations.
 */
package app.coverage

import app.base.mapper.Mapper

class NetworkTypeLabelMapper : Mapper<CoverageMapFilterSettings, String> {

    override fun map(input: CoverageMapFilterSettings): String {
        return StringBuilder().apply {
            if (input.is2g3gSelected) {
                append("2G/3G")
            }
            if (input.is4gSelected) {
                // The slash goes in only when both are selected, so both give "2G/3G/4G", one
                // alone gives its own label, and none gives an empty string.
                if (input.is2g3gSelected) {
                    append('/')
                }
                append("4G")
            }
        }.toString()
    }
}
