package app.sdk.control

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.raltatia.sdk.data.task.ExecutionType
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.helpers.isSdkEnabled
import app.sdk.helpers.putEnumExtra
import n.c.c.b.l_2
import n.c.c.d.v.q_2
import api.secrets.b
import api.secrets.d

/**
 * Wraps the RaltaTia SDK behind SdkController; every call works on the application context, not
 * the passed one.
 */
class RaltaTiaSdkController(private val context: Context, preferencesManager: PreferencesManager) : SdkController {

    override fun enableSdk() {
        // Must run before any other SDK call here, since b.a and b.b below read state it prepares.
        // The string is passed through unchanged.
        b.c(context,
            "5NowYY08qnQl+NOuQtWCEENRp+r34QjEk/aUSy9EXZx0Dygy8hBgXBrpG2G6qj3ZgqnNLpAJHRBEeVz8So6K4gV1bgdiOkFGBw+wdgbgURyMnkF7HuSaDuyjpu7E1DQ6pgSXm3LmCZX0VhW5vamoDFAU83fJTeOfZ1/uBTT1/pPoUAncFRQixMtX95yQuihgfOvXEL74xHOlIcA3grxUjI7YuMfo3QcIC3QR98VkRhSXJqWbmtmP3AK3TW/e9KWfcSd0z/EdJisEaBWq7ru2S1ZxQShOc9fQ7mAsqyvu+ijmQwH651yhgtSoWJEguHz8xizvVnLeNU0yDokUSs4+0QUYFsvAuc43e9UEIr3sm+64seE4I4uNzJhndVSGK26TyT+vfOFzsF3Sfk4u4zZspkiky0yLbN5Vd5ZUHSh/+qKjYxvDmQqobd4aP2zXGoc9dP34/2pvozHSNKEZTM3kc7RGAInwZungxwME2z1tdUgeNEMzSDwVLbNa8cCWHNBPCR1i3JFbqS+Wit3SCA+fRJl49crRRNW2dDkvGrE+qtaFNHEM+/eDgOtj2LsnuiuoPg7s6BteH3MGLyDyHiDEB4Fn0QLyMp/Vv+1iPeR6QLsDTsKqKAY6pEsmJKdx8MywB1n5xGc0r4/THA5inIbNQg==")
        val applicationContext = context.applicationContext as Application

        // Only acts when isSdkEnabled reports the SDK off, so repeated calls do not resend the enable
        // request.
        if(!b.a.isSdkEnabled(applicationContext)) {
            l_2.C3.O0(applicationContext)
            l_2.C3.p().j(true)
            // Throws rather than sending the request when l() yields null after initialisation.
            l_2.C3.l() ?: throw NullPointerException()
            val args = Bundle()
            args.putEnumExtra("EXECUTION_TYPE", ExecutionType.ENABLE_SDK)
            q_2.a.a(context, args)
        }
    }

    override fun disableSdk() {
        val applicationContext = context.applicationContext as Application

        // Mirror of enableSdk: only acts when isSdkEnabled reports the SDK on.
        if(b.a.isSdkEnabled(applicationContext)) {
            l_2.C3.O0(applicationContext)
            l_2.C3.p().j(false)
            l_2.C3.l() ?: throw NullPointerException()
            val args = Bundle()
            args.putEnumExtra("EXECUTION_TYPE", ExecutionType.DISABLE_SDK)
            q_2.a.a(context, args)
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
        return b.d(context)
    }

    /**
     * Does nothing when b.b already reports the background SDK running, so it is safe to call
     * repeatedly.
     */
    override fun startBackgroundSdk() {
        val applicationContext = context.applicationContext as Application

        l_2.C3.O0(applicationContext)
        // Called once unconditionally, then again below inside the condition; the two calls are
        // kept separate.
        d.b.a()

        if (!b.b(context)) {
            l_2.C3.l0().b(true)
            q_2.a.f(context, true)
            // d.b.b runs only when d.a is set and d.b.a() returns true.
            if (d.a.get() && d.b.a()) {
                d.b.b(context)
            }
        }
    }

    override fun stopBackgroundSdk() {
        val applicationContext = context.applicationContext as Application

        l_2.C3.O0(applicationContext)

        // Only stops when b.b reports the background SDK running.
        if (b.b(context)) {
            l_2.C3.l0().b(false)
            q_2.a.f(context, false)
            d.b.c(context)
        }
    }

    override fun getClientIdentifier(): String {
        return b.a(context)
    }

    /**
     * Matches by suffix because the SDK runs in its own process named after the app package.
     */
    override fun isSdkProcess(processName: String): Boolean {
        return processName.endsWith(":raltatia_sdk")
    }

}
