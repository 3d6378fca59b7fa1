/*
 * Koin definition that pairs the shared FirebaseRemoteConfig instance with a mapper resolved from
 * the scope. The mapper definition must therefore be registered in the same Koin graph, or the
 * lookup fails.
 */
package app.remoteconfig.di

import app.remoteconfig.RemoteConfigDependencies
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RemoteConfigFactory {

    val instance: (Scope, DefinitionParameters) -> RemoteConfigDependencies =
        { koinScope: Scope, parametersHolder: DefinitionParameters ->
            RemoteConfigDependencies(
                FirebaseRemoteConfig.getInstance(),
                koinScope.get()
            )
        }
}
