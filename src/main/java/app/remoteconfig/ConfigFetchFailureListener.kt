/*
 * When the config fetch fails and an owner exists, the welcome state routes to its start screen;
 * the owner must be a WelcomeStateHolder.
 */
package app.remoteconfig

import app.welcome.WelcomeStateHolder
import com.google.android.gms.tasks.OnFailureListener

class ConfigFetchFailureListener(
    private val owner: ConnectionSettingsListener?
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        e.message
        if (owner != null) {
            e.message
            (owner as WelcomeStateHolder).state.routeOnStart()
        }
    }
}
