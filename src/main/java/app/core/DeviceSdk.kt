package app.core

import android.os.Build

/** The device's API level checks. */
class DeviceSdk {
    val sdkVersion: Int get() = Build.VERSION.SDK_INT

    /** From API 26 an alarm may not start a background service, so it sends a broadcast instead. */
    fun useBroadcastAlarms(): Boolean = sdkVersion >= Build.VERSION_CODES.O

    fun isApi23OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    val sdkInt: Int get() = Build.VERSION.SDK_INT

    fun osVersion(): String = Build.VERSION.RELEASE
}
