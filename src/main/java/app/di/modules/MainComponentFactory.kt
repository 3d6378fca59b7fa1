package app.di.modules

import android.app.ActivityManager
import meteor.test.and.grade.internet.connection.speed.AppComponents
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import n.b.a.d.w.z

object MainComponentFactory {

    /**
     * Builds AppComponents from six resolved dependencies; the two SdkController arguments differ
     * only by qualifier, so OLD_SDK and NEW_SDK must stay in this order.
     */
    val instance: s.b.c.m.a_2.(s.b.c.j.a_2) -> AppComponents = {
        AppComponents(
            z.b(this),
            a(ActivityManager::class, null, null),
            a(PreferencesManager::class, null, null),
            a(SdkController::class, s.b.c.k.b("OLD_SDK"), null),
            a(SdkController::class, s.b.c.k.b("NEW_SDK"), null),
            a(ConnectionSettings::class, null, null)
        )
    }

}
