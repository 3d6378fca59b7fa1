package com.raltatia.sdk.data.receiver

/** One dynamic broadcast receiver is registered per type (see TriggerToReceiverMapper). */
enum class ReceiverType {
    WIFI_STATE, CELLULAR_STATE, POWER_STATE, DEVICE_SHUTDOWN, BATTERY_STATE, SCREEN_STATE, CALL_STATE
}
