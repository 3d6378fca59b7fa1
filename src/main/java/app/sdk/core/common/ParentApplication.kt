package app.sdk.core.common

import android.content.Context

/** The app the SDK runs in. */
class ParentApplication(private val context: Context) {
    @Suppress("DEPRECATION")
    fun versionCode(): Int = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode
    } catch (e: Exception) {
        -1
    }
}
