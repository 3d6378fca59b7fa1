/*
 * Builds AppComponents from the Android application plus five Koin-resolved dependencies,
 * including both SdkController bindings told apart by their named qualifiers.
 */
package app.di.modules

import android.app.ActivityManager
import search.ui.AppComponents
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

object MainComponentFactory {

    /**
     * The qualifier strings must exactly match OLD_SDK and NEW_SDK in ModuleHolder, because Koin
     * fails an unmatched lookup when this lambda runs.
     */
    val instance: Scope.(DefinitionParameters) -> AppComponents = {
        AppComponents(
            androidApplication(),
            get<ActivityManager>(),
            get<PreferencesManager>(),
            get<SdkController>(named("OLD_SDK")),
            get<SdkController>(named("NEW_SDK")),
            get<ConnectionSettings>()
        )
    }

}
