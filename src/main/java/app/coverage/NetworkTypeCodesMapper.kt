/*
 * Turns the selected network generations into code strings: 2G/3G adds "2" and "3", and 4G adds
 * "4". With nothing selected, the list is empty.
 */
package app.coverage

import app.base.mapper.Mapper

class NetworkTypeCodesMapper : Mapper<CoverageMapFilterSettings, List<String>> {

    override fun map(input: CoverageMapFilterSettings): List<String> {
        return mutableListOf<String>().apply {
            if (input.is2g3gSelected) {
                add("2")
                add("3")
            }
            if (input.is4gSelected) add("4")
        }
    }
}
