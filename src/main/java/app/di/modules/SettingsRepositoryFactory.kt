package app.di.modules

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings

object SettingsRepositoryFactory {

    /**
     * ConnectionSettings reads through the PreferencesManager resolved from this scope.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> ConnectionSettings = {
        ConnectionSettings(a(PreferencesManager::class, null, null))
    }

}
