/*
 * Predicate that keeps cities whose ASCII name contains the query, ignoring case and outer
 * whitespace; a blank query keeps all.
 */
package app.coverage

import java.util.Locale

class CityNameFilter(private val query: String) : (City) -> Boolean {

    override fun invoke(city: City): Boolean {
        return city.asciiName.lowercase(Locale.US).trim()
            .contains(query.lowercase(Locale.US).trim())
    }
}
