/*
 * Maps video platforms to a stored name string.
 */
package com.raltatia.sdk.domain.video

enum class VideoPlatform(val platformName: String) {
    YOUTUBE("YOUTUBE"),
    FACEBOOK("FACEBOOK"),
    NETFLIX("NETFLIX"),
    RALTATIA("RALTATIA"),
    UNKNOWN("UNKNOWN");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "youtube" returns UNKNOWN.
         */
        fun fromPlatformName(platformName: String) =
                values().firstOrNull { it.platformName == platformName } ?: UNKNOWN
    }
}
