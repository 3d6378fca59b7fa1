/*
 * Device and app identifiers that TileUrlFactory turns into request parameters.
 */
package app.coverage

data class DeviceInfo(
    val versionCode: String,
    val deviceId: String,
    val deviceType: String,
    val apiLevel: Int
)
