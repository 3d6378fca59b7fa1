package app.coveragemap.presentation

import app.coverage.NetworkQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoverageMapViewModel.updateNetworks(networkQueryParams: NetworkQueryParams) {

    // The requested types always come from the current filter, replacing whatever types the caller
    // passed.
    val networkTypes = networkTypeRequestMapper.map(filterSettings)
    val newNetworkQueryParams = networkQueryParams.copy(networkTypes = networkTypes)
    val newList = withContext(Dispatchers.IO) { networksRepository.fetch(newNetworkQueryParams) }

    // clear previous except for all networks
    networks.retainAll { it.networkId == 0 }


    // if the selected network is not in the new list, reset the selected network
    val selectedNetwork = newList.find { it.networkId == filterSettings.selectedNetworkId }
    // Id 0 means all networks and is never reset; the filter is refreshed before the new list is
    // added, so its name lookup sees only the retained entries and may fall back to the default
    // name.
    if (selectedNetwork == null && (filterSettings.selectedNetworkId != 0)) {
        filterSettings.selectedNetworkId = 0
        updateNetworkFilter()
    }
    // add new
    networks.addAll(newList)
}
