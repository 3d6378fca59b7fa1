/*
 * Builds, once at construction, a fixed map of client and device request parameters from
 * DeviceInfo, with the API level written as decimal text.
 */
package app.coverage

class TileUrlFactory(
    deviceInfo: DeviceInfo
) {

    val params: Map<String, String>

    init {
        params = mutableMapOf<String, String>().apply {
            put("client", "android")
            put("version_code", deviceInfo.versionCode)
            put("device_id", deviceInfo.deviceId)
            put("device_type", deviceInfo.deviceType)
            put("api_level", deviceInfo.apiLevel.toString())
        }
    }
}
