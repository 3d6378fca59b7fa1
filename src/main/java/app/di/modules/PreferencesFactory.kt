/*
 * Wraps PreferencesManager.getInstance() as a Koin definition, so Koin holds whatever that method
 * returns instead of building its own object.
 */
package app.di.modules

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PreferencesFactory {

    val instance: Scope.(DefinitionParameters) -> PreferencesManager = {
       PreferencesManager.getInstance()
    }

}
