/*
 * Whether the fetch succeeded or not, a non-null owner's welcome state routes to its start screen;
 * the owner must be a WelcomeStateHolder.
 */
package app.remoteconfig

import app.welcome.WelcomeStateHolder
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class ConfigFetchListener<TResult> constructor(private val owner: ConnectionSettingsListener?) :
    OnCompleteListener<Boolean> {

    override fun onComplete(it: Task<Boolean>) {
        it.isSuccessful
        if (owner != null) {
            (owner as WelcomeStateHolder).state.routeOnStart()
        }
    }
}
