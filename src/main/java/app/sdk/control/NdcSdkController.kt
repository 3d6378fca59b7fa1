/*
 * Adapts the SdkController contract to a collection switch: starting collection, whether through
 * setEnabled or a background start, turns it on, and disabling or a background stop turns it off.
 * The enabled state is read back from CollectionSwitch. enableSdk does not switch anything itself;
 * it opens the consent screen and passes whether the user has already agreed. Writes that throw
 * SdkNotInitialisedException are swallowed, so calls made before initialisation change nothing.
 */
package app.sdk.control

import android.content.Context
import app.network.format.ActivityNavigator
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.sdk.helpers.queryStringFromProvider
import app.sdk.helpers.updateValue
import n.c.a.t.CollectionSwitch

/**
 * Collection is switched with updateValue: the ON value starts it and 0 stops it.
 */
class NdcSdkController(private val context: Context, private val preferencesManager: PreferencesManager) : SdkController {

    override fun setEnabled(enabled: Boolean) {
        if(enabled) {
            startCollection()
        } else {
            stopCollection()
        }
    }

    override fun getClientIdentifier(): String {
        // A null result from the provider query becomes an empty string, so callers never receive
        // null.
        return queryStringFromProvider(context, "device_id_time").orEmpty()
    }

    override fun enableSdk() {
        ActivityNavigator.showCollectionConsent(context, preferencesManager.hasUserAgreedToCollectData())
    }

    override fun disableSdk() {
        stopCollection()
    }

    override fun isSdkEnabled(): Boolean {
        return isCollecting()
    }

    override fun startBackgroundSdk() {
        startCollection()
    }

    override fun stopBackgroundSdk() {
        disableSdk()
    }

    private fun isCollecting(): Boolean {
        return CollectionSwitch.isEnabled(context)
    }

    private fun startCollection() {
        try {
            // The ignored exception means a start before SDK initialisation leaves collection
            // unchanged without any error.
            updateValue(context, PreferencesManager.DataCollection.ON.value)
        } catch (ignore: SdkNotInitialisedException) { }
    }

    private fun stopCollection() {
        try {
            updateValue(context, 0)
        } catch (ignore: SdkNotInitialisedException) { }
    }

    override fun isSdkProcess(processName: String): Boolean {
        // Recognises the SDK's process by its ":ndc_background_sdk" name suffix.
        return processName.endsWith(":ndc_background_sdk")
    }

}
