/*
 * Reads the cities on the IO dispatcher, then emits them as UpdateCitiesList from the caller's
 * coroutine.
 */
package app.coveragemap.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoverageMapViewModel.loadCities() {
    val cities = withContext(Dispatchers.IO) { cityRepository.getCities() }
    sendEvent(CoverageMapEvent.UpdateCitiesList(cities))
}
