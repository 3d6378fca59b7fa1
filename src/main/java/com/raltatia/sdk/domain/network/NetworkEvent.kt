package com.raltatia.sdk.domain.network

/**
 * Lists the network change events: cellular state, Wi-Fi state and Wi-Fi toggle.
 */
enum class NetworkEvent {
    CELLULAR_CONNECTED_STATE_UPDATED,
    WIFI_CONNECTED_STATE_UPDATED,
    WIFI_ON_OFF,
}
