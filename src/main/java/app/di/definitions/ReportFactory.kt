package app.di.definitions

import n.b.a.d.w.z
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import sdk.data.settings.SettingsProvider
import sdk.data.settings.SettingsWrapper

object ReportFactory : (Scope, DefinitionParameters) -> SettingsProvider {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SettingsProvider {
        // Wraps the value z.b derives from the scope; a new wrapper is built per factory call.
        return SettingsWrapper(z.b(p1))
    }
}
