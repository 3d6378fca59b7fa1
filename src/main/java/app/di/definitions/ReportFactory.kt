package app.di.definitions

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope
import app.sdk.core.data.settings.SettingsProvider
import app.sdk.core.data.settings.SettingsWrapper

object ReportFactory : (Scope, DefinitionParameters) -> SettingsProvider {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SettingsProvider {
        // Wraps the scope's Application; a new wrapper is built per factory call.
        return SettingsWrapper(p1.androidApplication())
    }
}
