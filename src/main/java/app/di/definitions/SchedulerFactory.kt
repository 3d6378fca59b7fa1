/*
 * Creates the SdkResultMapper with a null argument. It is registered as a single, so every lookup
 * gets that one mapper.
 */
package app.di.definitions

import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import api.secrets.mapper.SdkResultMapper

object SchedulerFactory : (Scope, DefinitionParameters) -> SdkResultMapper {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SdkResultMapper {
        return SdkResultMapper(null)
    }
}
