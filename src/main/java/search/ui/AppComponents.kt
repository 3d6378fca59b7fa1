/*
 * Holds shared app services and chooses between two SdkController instances, old and new, based on
 * ConnectionSettings. agreeToCollectData saves consent and enables the chosen SDK. switchSdk
 * starts the chosen SDK and tears down the other one. Process kills are scheduled on a Handler, so
 * each one runs two seconds after it is requested.
 */
package search.ui

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings

class AppComponents(
    @JvmField val context: Context,
    val activityManager: ActivityManager,
    @JvmField val preferencesManager: PreferencesManager,
    val oldSdk: SdkController,
    val newSdk: SdkController,
    val sdkPicker: ConnectionSettings,
) {
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * delayed kills run on that thread.
     */
    private val handler = Handler()

    fun getActiveSdk(): SdkController {
        // Checked again on every call, so a change in ConnectionSettings takes effect on the next
        // call.
        return if (sdkPicker.isNewSdkEnabled()) newSdk else oldSdk
    }

    fun agreeToCollectData() {
        preferencesManager.getPreferences()
            .edit()
            .putBoolean("pref_has_user_agreed_to_collect_data", true)
            .apply()
        // The consent flag is written before the SDK is enabled.
        getActiveSdk().enableSdk()
    }

    fun switchSdk() {
        // Start the selected SDK in the background; stop the other if it is still running, and kill its process
        getActiveSdk().startBackgroundSdk()
        // The other SDK is torn down only if it reports itself enabled; if neither branch matches,
        // nothing besides the start happens.
        when {
            sdkPicker.isNewSdkEnabled() && oldSdk.isSdkEnabled() -> { oldSdk.stopBackgroundSdk(); killProcessOf(oldSdk) }
            sdkPicker.isNewSdkEnabled().not() && newSdk.isSdkEnabled() -> { newSdk.stopBackgroundSdk(); killProcessOf(newSdk) }
        }
    }

    fun killProcessOf(sdk: SdkController) {
        // A null process list means no kill is scheduled.
        activityManager.runningAppProcesses?.let { processes ->
            for (process in processes) {
                if (sdk.isSdkProcess(process.processName)) {
                    handler.postDelayed(KillProcessTask(process), 2000)
                    // Stops at the first process the SDK claims, so at most one kill is scheduled
                    // per call.
                    break
                }
            }
        }
    }

    class KillProcessTask(private val info: ActivityManager.RunningAppProcessInfo) : Runnable {
        override fun run() {
            android.os.Process.killProcess(info.pid)
        }
    }
}
