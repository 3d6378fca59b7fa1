/*
 * Koin definition that creates a FirebaseConfigMapper and ignores both the scope and the
 * parameters; RemoteConfigModule registers it as a single.
 */
package app.remoteconfig.di

import app.remoteconfig.mapper.FirebaseConfigMapper
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConfigMapperFactory {

    val instance: (Scope, DefinitionParameters) -> FirebaseConfigMapper =
        { koinScope: Scope, parametersHolder: DefinitionParameters ->
            FirebaseConfigMapper()
        }
}
