package unnamed

import app.sdk.control.CoreSdkController
import app.sdk.control.NdcSdkController
import app.sdk.helpers.AppContextHolder
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager

class SdkVersion(val variant: Int) : Function2<s.b.c.m.a_2, s.b.c.j.a_2, Any> {

    /**
     * Both variants pass the context and a PreferencesManager resolved from p1 with no qualifier
     * or parameters.
     */
    override fun invoke(p1: s.b.c.m.a_2, p2: s.b.c.j.a_2): Any = when (variant) {
        0 -> NdcSdkController(
            AppContextHolder.getContext(p1),
            p1.a(PreferencesManager::class, null, null)
        )

        1 -> CoreSdkController(
            AppContextHolder.getContext(p1),
            p1.a(PreferencesManager::class, null, null)
        )

        else -> throw NullPointerException()
    }

    /**
     * Shared instances, one per variant.
     */
    companion object {

        val SINGLE_DEFINITION = SdkVersion(0)
        val FACTORY_DEFINITION = SdkVersion(1)
    }
}
