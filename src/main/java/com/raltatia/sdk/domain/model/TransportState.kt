package com.raltatia.sdk.domain.model

enum class TransportState {
    CONNECTED, DISCONNECTED, UNKNOWN
}
