package com.raltatia.sdk.data.trigger

enum class WifiOnOffTriggerType(val triggerType: TriggerType) {
    ON(TriggerType.ON_WIFI_ON), OFF(TriggerType.ON_WIFI_OFF)
}

enum class WifiConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.ON_WIFI_CONNECTED), DISCONNECTED(TriggerType.ON_WIFI_DISCONNECTED)
}

enum class CellularConnectedTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.ON_CELLULAR_CONNECTED), DISCONNECTED(TriggerType.ON_CELLULAR_DISCONNECTED)
}

enum class PowerStateTriggerType(val triggerType: TriggerType) {
    CONNECTED(TriggerType.ON_POWER_CONNECTED), DISCONNECTED(TriggerType.ON_POWER_DISCONNECTED)
}

enum class BatteryStateTriggerType(val triggerType: TriggerType) {
    LOW(TriggerType.ON_BATTERY_LOW), OK(TriggerType.ON_BATTERY_OK)
}

enum class ScreenStateTriggerType(val triggerType: TriggerType) {
    SCREEN_ON(TriggerType.ON_SCREEN_ON), SCREEN_OFF(TriggerType.ON_SCREEN_OFF)
}

enum class CallStateTriggerType(val triggerType: TriggerType) {
    ON_CALL(TriggerType.ON_CALL), NOT_ON_CALL(TriggerType.ON_IDLE)
}

enum class LocationSettingsTriggerType(val triggerType: TriggerType) {
    LOCATION_ENABLED_MANDATORY(TriggerType.ON_LOCATION_ENABLED_MANDATORY),
    LOCATION_ENABLED_OPTIONAL(TriggerType.ON_LOCATION_ENABLED_OPTIONAL),
    LOCATION_DISABLED_MANDATORY(TriggerType.ON_LOCATION_DISABLED_MANDATORY),
    LOCATION_DISABLED_OPTIONAL(TriggerType.ON_LOCATION_DISABLED_OPTIONAL)
}

enum class LocationTriggerType(val triggerType: TriggerType) {
    LOCATION_EXPIRED(TriggerType.ON_LOCATION_EXPIRED), LOCATION_HAS_IMPROVED(TriggerType.ON_LOCATION_IMPROVED)
}

/** rawBucketValue is the UsageStatsManager standby bucket the trigger allows at most. */
enum class AppStandbyBucketTriggerType(val triggerType: TriggerType, val rawBucketValue: Int) {
    ACTIVE(TriggerType.ON_BUCKET_ACTIVE, 10),
    WORKING_SET(TriggerType.ON_BUCKET_WORKING_SET, 20),
    FREQUENT(TriggerType.ON_BUCKET_FREQUENT, 30),
    RARE(TriggerType.ON_BUCKET_RARE, 40),
    NEVER(TriggerType.ON_BUCKET_NEVER, 50)
}

enum class NetworkGenerationTriggerType(val triggerType: TriggerType) {
    ON_2G(TriggerType.ON_2G), NOT_ON_2G(TriggerType.NOT_ON_2G),
    ON_3G(TriggerType.ON_3G), NOT_ON_3G(TriggerType.NOT_ON_3G),
    ON_4G(TriggerType.ON_4G), NOT_ON_4G(TriggerType.NOT_ON_4G),
    ON_5G(TriggerType.ON_5G), NOT_ON_5G(TriggerType.NOT_ON_5G),
    AVAILABLE_5G(TriggerType.AVAILABLE_5G)
}
