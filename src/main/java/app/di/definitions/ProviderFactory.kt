/*
 * Builds a new ReportRepository on each lookup and resolves its settingsProvider argument from the
 * scope.
 */
package app.di.definitions

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import taskevents.ReportRepository

object ProviderFactory : (Scope, DefinitionParameters) -> ReportRepository {
    override fun invoke(p1: Scope, p2: DefinitionParameters): ReportRepository {
        return ReportRepository(
            settingsProvider = p1.get()
        )
    }
}
