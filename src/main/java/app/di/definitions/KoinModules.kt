/*
 * Builds one Koin module when the object loads and returns that same instance from getModule.
 * ModuleDefinition registers seven definitions: four as singletons and three as factories.
 */
package app.di.definitions

import org.koin.core.module.Module
import org.koin.dsl.module

object KoinModules {
    private val module: Module = module(moduleDeclaration = ModuleDefinition)
    fun getModule(): Module = module

    object ModuleDefinition : (Module) -> Unit {
        override fun invoke(p1: Module) {
            with(p1) {
                // With createdAtStart = false, each single is built on its first lookup and then
                // reused.
                single(override = false, createdAtStart = false, definition = TaskStateFactory)
                single(override = false, createdAtStart = false, definition = ResultFactory)
                single(override = false, createdAtStart = false, definition = TaskInfoFactory)
                single(override = false, createdAtStart = false, definition = SchedulerFactory)
                // A factory builds a new object on every lookup, so ControllerFactory checks the
                // settings flag each time.
                factory(qualifier = null, override = false, definition = ReportFactory)
                factory(qualifier = null, override = false, definition = ProviderFactory)
                factory(qualifier = null, override = false, definition = ControllerFactory)
            }
        }
    }
}
