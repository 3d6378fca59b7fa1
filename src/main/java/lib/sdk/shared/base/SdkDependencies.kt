package lib.sdk.shared.base

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import api.secrets.model.ApiSecret

/**
 * The task SDK's process-wide state: the application it runs in, the credentials read from the
 * client key it was initialised with, and the stored on/off states.
 */
class SdkDependencies private constructor() {
    private var application: Application? = null
    private var apiSecret: ApiSecret? = null

    fun setApplication(application: Application) {
        this.application = application
    }

    /** Set by the SDK's initialise call; null until a readable key was given. */
    fun setApiSecret(apiSecret: ApiSecret?) {
        this.apiSecret = apiSecret
    }

    fun getApiSecret(): ApiSecret? = apiSecret

    fun getApplication(): Application? = application

    fun getSdkStateStore(): SdkStateStore =
        SdkStateStore(application!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE))

    /** Whether collection is enabled, and whether the background part runs, kept across launches. */
    class SdkStateStore(private val preferences: SharedPreferences) {
        fun isEnabled(): Boolean = preferences.getBoolean(KEY_ENABLED, false)
        fun setEnabled(enabled: Boolean) = preferences.edit().putBoolean(KEY_ENABLED, enabled).apply()
        fun isBackgroundEnabled(): Boolean = preferences.getBoolean(KEY_BACKGROUND, false)
        fun setBackgroundEnabled(enabled: Boolean) = preferences.edit().putBoolean(KEY_BACKGROUND, enabled).apply()
    }

    companion object {
        @JvmField
        val INSTANCE = SdkDependencies()
        const val PREFERENCES = "raltatia_sdk"
        const val KEY_ENABLED = "sdk_enabled"
        const val KEY_BACKGROUND = "background_sdk_enabled"
    }
}
