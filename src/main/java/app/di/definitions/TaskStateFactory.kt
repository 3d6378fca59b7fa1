/*
 * Creates a TaskInfoStore with no arguments. KoinModules registers it as a single that all lookups
 * share.
 */
package app.di.definitions

import app.speedtest.store.TaskInfoStore
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TaskStateFactory : (Scope, DefinitionParameters) -> TaskInfoStore {
    override fun invoke(p1: Scope, p2: DefinitionParameters): TaskInfoStore {
        return TaskInfoStore()
    }
}
