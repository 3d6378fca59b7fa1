/*
 * Builds the SdkController for a Koin definition, picking the controller class by variant. Each
 * controller gets the scope's Android context and its PreferencesManager.
 */
package unnamed

import app.sdk.control.NdcSdkController
import app.sdk.control.RaltaTiaSdkController
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

class SdkVersion(val variant: Int) : Function2<Scope, DefinitionParameters, SdkController> {

    /**
     * The DefinitionParameters are ignored. Any variant other than 0 or 1 throws.
     */
    override fun invoke(p1: Scope, p2: DefinitionParameters): SdkController = when (variant) {
        0 -> NdcSdkController(
            p1.androidContext(),
            p1.get<PreferencesManager>()
        )

        1 -> RaltaTiaSdkController(
            p1.androidContext(),
            p1.get<PreferencesManager>()
        )

        else -> throw NullPointerException()
    }

    companion object {

        /**
         * Variant 0 yields NdcSdkController and variant 1 yields RaltaTiaSdkController, whatever
         * the constant names suggest.
         */
        val SINGLE_DEFINITION = SdkVersion(0)
        val FACTORY_DEFINITION = SdkVersion(1)
    }
}
