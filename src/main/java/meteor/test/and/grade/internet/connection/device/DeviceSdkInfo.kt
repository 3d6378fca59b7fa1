package meteor.test.and.grade.internet.connection.device

import android.os.Build

/**
 * The device's API level, and which permission rules it has.
 */
class DeviceSdkInfo {
    val sdkInt: Int = Build.VERSION.SDK_INT

    /** Runtime permissions exist from API 23. */
    fun supportsRuntimePermissions(): Boolean = sdkInt >= 23

    /** Background location is a permission of its own from API 29. */
    fun hasBackgroundLocationPermission(): Boolean = sdkInt >= 29
}
