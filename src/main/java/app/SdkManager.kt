package app

import app.sdk.control.SdkController
import search.ui.AppComponents

/**
 * The selected collection SDK as the coverage tiles see it.
 */
class SdkManager(private val appComponents: AppComponents) {

    /** Read on each call, so it follows the current SDK choice. */
    fun config(): Config = Config(appComponents.getActiveSdk())

    class Config(private val sdk: SdkController) {
        /** The device id sent with tile requests: the selected SDK's client identifier. */
        fun sandbox(): String = sdk.getClientIdentifier()
    }
}
