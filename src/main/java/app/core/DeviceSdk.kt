package app.core

import android.os.Build

/** The device's API level checks. */
class DeviceSdk {
    fun isApi23OrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
