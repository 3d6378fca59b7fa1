package app.di.modules

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager

object PreferencesFactory {

    /**
     * Delegates to PreferencesManager.getInstance() rather than constructing a new one.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> PreferencesManager = {
       PreferencesManager.getInstance()
    }

}
