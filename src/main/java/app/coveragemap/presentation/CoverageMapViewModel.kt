/*
 * Drives the coverage map screen. On creation it registers itself as the location listener, starts
 * updates once permission is present and forwards each non-null fix as NewLocationViewState. It
 * keeps a mutable operator list, seeded with an entry of id 0, and one shared filter settings
 * object that both the network fetch and updateNetworkFilter read and change. City loading and
 * network refreshes run in viewModelScope through extension functions, and onCleared stops updates
 * and detaches the listener.
 */
package app.coveragemap.presentation

import android.location.Location
import app.location.fused.LatencyTester
import app.location.fused.LocationListener
import app.base.mapper.Mapper
import app.base.presentation.BaseViewModel
import app.coverage.CoverageMapFilterSettings
import app.coverage.NetworkQueryParams
import app.coverage.data.CityRepository
import app.coverage.data.NetworksRepository
import app.coveragemap.presentation.loadCities as fetchCities
import app.coveragemap.presentation.updateNetworks as fetchNetworks
import app.sdk.helpers.printException
import kotlinx.coroutines.launch
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class CoverageMapViewModel(
    val permissionChecker: PermissionChecker,
    val locationRepository: LatencyTester,
    val cityRepository: CityRepository,
    val selectedNetworkTypeMapper: Mapper<CoverageMapFilterSettings, String>,
    val networkTypeRequestMapper: Mapper<CoverageMapFilterSettings, List<String>>,
    val networksRepository: NetworksRepository
) : BaseViewModel<CoverageMapEvent>(),
    LocationListener {
    val networks = ArrayList<OperatorNetwork>()
    var defaultNetworkName: String = "All"

    /**
     * This single instance is changed in place, never replaced, so anything holding it sees later
     * edits to the selected id, name and type display.
     */
    val filterSettings = CoverageMapFilterSettings(
        true,
        true,
        false,
        0
    )
    var initialized = true

    init {
        // The id 0 entry stands for all operators: updateNetworks keeps it when clearing the list,
        // and a selected id that matches no operator falls back to its name.
        networks.add(OperatorNetwork(0, defaultNetworkName))
        locationRepository.setListener(this)
    }

    /** Loads the bundled cities for the search; the list arrives as UpdateCitiesList. */
    fun loadCities() {
        viewModelScope.launch { fetchCities() }
    }

    /** Refetches the operators of the visible area; a failed fetch keeps the current list. */
    fun updateNetworks(networkQueryParams: NetworkQueryParams) {
        viewModelScope.launch {
            try {
                // The fetch runs before the list is touched, so if it throws here, networks and
                // filterSettings keep their previous contents.
                fetchNetworks(networkQueryParams)
            } catch (e: Exception) {
                printException("CoverageMapViewModel", e)
            }
        }
    }

    fun checkLocationPermission() {
        if (permissionChecker.hasLocationPermission()) {
            locationRepository.startUpdates()
        } else {
            sendSingleEvent(CoverageMapEvent.RequestLocationPermission)
        }
    }

    override fun onLocation(location: Location?) {
        val message = "onNewLocation: $location"

        location?.let {
            sendEvent(CoverageMapEvent.NewLocationViewState(it))
        }
    }

    override fun onError(message: String?) {}

    /** The updates started for this screen end with it. */
    override fun onCleared() {
        locationRepository.stopUpdates()
        locationRepository.setListener(null)
        super.onCleared()
    }

    fun updateNetworkFilter() {
        val message = "onNetworkTypeSettingUpdated() called with: filterSettings = $filterSettings"
        val typeDisplay = selectedNetworkTypeMapper.map(filterSettings)
        // For example, if selectedNetworkId is 7 and no operator has id 7, the name becomes
        // defaultNetworkName, "All".
        val selectedNetworkName =
            networks.firstOrNull { it.networkId == filterSettings.selectedNetworkId }?.name
                ?: defaultNetworkName
        filterSettings.selectedNetworkTypeDisplay = typeDisplay
        filterSettings.selectedNetworkName = selectedNetworkName
        sendEvent(CoverageMapEvent.RefreshNetworkFilter(filterSettings))
    }
}
