package com.raltatia.sdk.data.job

/** JobMapper decodes results by ordinal, so the order is fixed. */
enum class JobType {
    LOCATION, PING, DOWNLOAD_SPEED, UPLOAD_SPEED, LATENCY, DNS,
    SEND_RESULTS, FRESH_LOCATION_OR_WIFI_IP, FRESH_LOCATION, WIFI_IP, CORE,
    TRACEROUTE, VIDEO, NEW_VIDEO, PUBLIC_IP, REFLECTION, WEB_TEST;

    companion object {
        fun fromName(name: String): JobType? = values().firstOrNull { it.name == name }
    }
}
