package app.connection

import meteor.test.and.grade.internet.connection.speed.models.NetworkConnectionType

/**
 * The connection the device is on: its type, the Wi-Fi SSID, or the mobile operator's name and
 * network type (a TelephonyManager NETWORK_TYPE_* value).
 */
class ConnectionSnapshot(
    @JvmField val connectionType: NetworkConnectionType = NetworkConnectionType.NONE,
    @JvmField val ssid: String = "",
    @JvmField val networkName: String = "",
    @JvmField val networkType: Int = 0
)
