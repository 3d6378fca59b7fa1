/*
 * Provides the Koin definition for the system ActivityManager, fetched from the application
 * context's ACTIVITY_SERVICE rather than constructed directly.
 */
package app.di.modules

import android.app.ActivityManager
import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ActivityManagerFactory {

    val instance: Scope.(DefinitionParameters) -> ActivityManager = {
        androidContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }

}
