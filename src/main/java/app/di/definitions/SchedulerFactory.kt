package app.di.definitions

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sdk.domain.repository.SpeedTestRepository

object SchedulerFactory : (Scope, DefinitionParameters) -> SpeedTestRepository {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SpeedTestRepository {
        // Passes null as the only constructor argument; no dependency is resolved from the scope.
        return SpeedTestRepository(null)
    }
}
