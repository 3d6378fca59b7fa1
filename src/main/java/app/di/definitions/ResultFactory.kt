/*
 * Creates a TaskStatusStore with no arguments. KoinModules registers it as a single, so all
 * lookups share one instance.
 */
package app.di.definitions

import app.speedtest.store.TaskStatusStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ResultFactory : (Scope, DefinitionParameters) -> TaskStatusStore {
    override fun invoke(p1: Scope, p2: DefinitionParameters): TaskStatusStore {
        return TaskStatusStore()
    }
}
