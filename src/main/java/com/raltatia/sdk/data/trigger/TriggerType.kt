package com.raltatia.sdk.data.trigger

/**
 * Condition kinds a task can wait for. TriggerToReceiverMapper maps them by ordinal, so the order is
 * fixed: 1-4 Wi-Fi, 5-6 cellular, 7-8 power, 10 shutdown, 11-12 battery, 13-14 screen, 15-16 call,
 * 29-36 network generation.
 */
enum class TriggerType {
    ON_APP_OPEN,
    ON_WIFI_ON, ON_WIFI_OFF, ON_WIFI_CONNECTED, ON_WIFI_DISCONNECTED,
    ON_CELLULAR_CONNECTED, ON_CELLULAR_DISCONNECTED,
    ON_POWER_CONNECTED, ON_POWER_DISCONNECTED,
    ON_PHONE_REBOOT, ON_PHONE_SHUTDOWN,
    ON_BATTERY_LOW, ON_BATTERY_OK,
    ON_SCREEN_ON, ON_SCREEN_OFF,
    ON_CALL, ON_IDLE,
    ON_APP_CLOSE,
    ON_LOCATION_ENABLED_MANDATORY, ON_LOCATION_ENABLED_OPTIONAL,
    ON_LOCATION_DISABLED_MANDATORY, ON_LOCATION_DISABLED_OPTIONAL,
    ON_LOCATION_EXPIRED, ON_LOCATION_IMPROVED,
    ON_BUCKET_ACTIVE, ON_BUCKET_WORKING_SET, ON_BUCKET_FREQUENT, ON_BUCKET_RARE, ON_BUCKET_NEVER,
    ON_2G, NOT_ON_2G, ON_3G, NOT_ON_3G, ON_4G, NOT_ON_4G, ON_5G, NOT_ON_5G,
    AVAILABLE_5G,
    ON_APP_LIFECYCLE_CHANGED;

    /** The value task configs name this trigger by. */
    val value: String get() = name.lowercase()

    companion object {
        val APP_FOREGROUND = ON_APP_OPEN
        val APP_BACKGROUND = ON_APP_CLOSE
        val APP_LIFECYCLE = ON_APP_LIFECYCLE_CHANGED
        val DEVICE_BOOT = ON_PHONE_REBOOT
        val DEVICE_SHUTDOWN = ON_PHONE_SHUTDOWN
        val POWER_CONNECTED = ON_POWER_CONNECTED

        fun fromValue(value: String): TriggerType? = values().firstOrNull { it.value == value.lowercase() }

        fun fromName(name: String): TriggerType? = values().firstOrNull { it.name == name }
    }
}
