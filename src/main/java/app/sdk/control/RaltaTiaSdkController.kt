package app.sdk.control

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.raltatia.sdk.data.task.ExecutionType
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.helpers.putEnumExtra
import com.raltatia.sdk.data.task.TaskSdkService
import lib.sdk.shared.base.SdkDependencies
import api.secrets.TaskSdk
import api.secrets.SdkJobs

/**
 * Wraps the RaltaTia SDK behind SdkController; every call works on the application context, not
 * the passed one.
 */
class RaltaTiaSdkController(private val context: Context, preferencesManager: PreferencesManager) : SdkController {

    override fun enableSdk() {
        // Must run before any other SDK call here, since the state read below needs the key it stores.
        // The string is passed through unchanged.
        TaskSdk.initialise(context,
            "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg==")
        val applicationContext = context.applicationContext as Application

        // Only acts when isSdkEnabled reports the SDK off, so repeated calls do not resend the enable
        // request.
        if(!TaskSdk.isSdkEnabled(applicationContext)) {
            SdkDependencies.INSTANCE.setApplication(applicationContext)
            SdkDependencies.INSTANCE.getSdkStateStore().setEnabled(true)
            // Throws rather than sending the request when the client key gave no credentials (the key check).
            SdkDependencies.INSTANCE.getApiSecret() ?: throw NullPointerException()
            val args = Bundle()
            args.putEnumExtra("EXECUTION_TYPE", ExecutionType.ENABLE_SDK)
            TaskSdkService.start(context, args)
        }
    }

    override fun disableSdk() {
        val applicationContext = context.applicationContext as Application

        // Mirror of enableSdk: only acts when isSdkEnabled reports the SDK on.
        if(TaskSdk.isSdkEnabled(applicationContext)) {
            SdkDependencies.INSTANCE.setApplication(applicationContext)
            SdkDependencies.INSTANCE.getSdkStateStore().setEnabled(false)
            SdkDependencies.INSTANCE.getApiSecret() ?: throw NullPointerException()
            val args = Bundle()
            args.putEnumExtra("EXECUTION_TYPE", ExecutionType.DISABLE_SDK)
            TaskSdkService.start(context, args)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        if(enabled) {
            startBackgroundSdk()
        } else {
            stopBackgroundSdk()
        }
    }

    override fun isSdkEnabled(): Boolean {
        return TaskSdk.isSdkEnabled(context)
    }

    /**
     * Does nothing when isBackgroundSdkEnabled already reports the background SDK running, so it is safe to call
     * repeatedly.
     */
    override fun startBackgroundSdk() {
        val applicationContext = context.applicationContext as Application

        SdkDependencies.INSTANCE.setApplication(applicationContext)
        // Called once unconditionally, then again below inside the condition; the two calls are
        // kept separate.
        SdkJobs.isSupported()

        if (!TaskSdk.isBackgroundSdkEnabled(context)) {
            SdkDependencies.INSTANCE.getSdkStateStore().setBackgroundEnabled(true)
            TaskSdkService.setEnabled(context, true)
            // The background run starts only once the SDK was initialised, on a supported device.
            if (SdkJobs.initialised.get() && SdkJobs.isSupported()) {
                SdkJobs.start(context)
            }
        }
    }

    override fun stopBackgroundSdk() {
        val applicationContext = context.applicationContext as Application

        SdkDependencies.INSTANCE.setApplication(applicationContext)

        // Only stops when isBackgroundSdkEnabled reports the background SDK running.
        if (TaskSdk.isBackgroundSdkEnabled(context)) {
            SdkDependencies.INSTANCE.getSdkStateStore().setBackgroundEnabled(false)
            TaskSdkService.setEnabled(context, false)
            SdkJobs.stop(context)
        }
    }

    override fun getClientIdentifier(): String {
        return TaskSdk.getClientIdentifier(context)
    }

    /**
     * Matches by suffix because the SDK runs in its own process named after the app package.
     */
    override fun isSdkProcess(processName: String): Boolean {
        return processName.endsWith(":raltatia_sdk")
    }

}
