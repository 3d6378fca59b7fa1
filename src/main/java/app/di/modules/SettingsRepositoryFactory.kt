/*
 * Builds the ConnectionSettings singleton around the resolved PreferencesManager, which
 * PreferencesFactory takes from PreferencesManager.getInstance().
 */
package app.di.modules

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SettingsRepositoryFactory {

    val instance: Scope.(DefinitionParameters) -> ConnectionSettings = {
        ConnectionSettings(get<PreferencesManager>())
    }

}
