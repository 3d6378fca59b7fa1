/*
 * Defines every event and state the coverage map view model emits. The plain objects signal a step
 * that carries no data, while the data classes carry a location, the filter settings with an
 * operator list, a refreshed filter, or the cities for search.
 */
package app.coveragemap.presentation

import android.location.Location
import app.base.presentation.ViewState
import app.coverage.City
import app.coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

sealed class CoverageMapEvent : ViewState {
    object Back : CoverageMapEvent()
    object RequestLocationPermission : CoverageMapEvent()
    object Initial : CoverageMapEvent()
    object Error : CoverageMapEvent()
    object Empty : CoverageMapEvent()
    object Success : CoverageMapEvent()
    object Retry : CoverageMapEvent()
    object Open : CoverageMapEvent()
    object Close : CoverageMapEvent()
    object Hide : CoverageMapEvent()
    object Done : CoverageMapEvent()
    object Cancel : CoverageMapEvent()
    object Loading : CoverageMapEvent()
    object Reset : CoverageMapEvent()
    object Refresh : CoverageMapEvent()
    object BackgroundLocationGranted : CoverageMapEvent()
    data class ShowNetworkFilter(
        val filterSettings: CoverageMapFilterSettings,
        val operatorList: ArrayList<OperatorNetwork>
    ) : CoverageMapEvent()

    /**
     * updateNetworkFilter builds this with the view model's own filterSettings instance, so the
     * event holds that live, mutable object rather than a snapshot.
     */
    data class RefreshNetworkFilter(val displaySettings: CoverageMapFilterSettings) :
        CoverageMapEvent()

    data class NewLocationViewState(val location: Location) : CoverageMapEvent()
    data class UpdateCitiesList(val cityList: ArrayList<City>) : CoverageMapEvent()
    data class CitySelectedState(val city: City) : CoverageMapEvent()
}
