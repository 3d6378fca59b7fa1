package api.secrets

import android.app.Application
import android.content.Context
import lib.sdk.shared.base.SdkDependencies
import java.util.UUID

/** The task SDK's entry points as the app calls them (RaltaTiaSdkController). */
object TaskSdk {

    /** Takes the client key the SDK runs with; the SDK's commands refuse to start without one. */
    fun initialise(context: Context, apiKey: String) {
        SdkDependencies.INSTANCE.setApplication(context.applicationContext as Application)
        SdkDependencies.INSTANCE.setApiKey(apiKey)
        SdkJobs.initialised.set(true)
    }

    fun isSdkEnabled(context: Context): Boolean {
        SdkDependencies.INSTANCE.setApplication(context.applicationContext as Application)
        return SdkDependencies.INSTANCE.getSdkStateStore().isEnabled()
    }

    fun isBackgroundSdkEnabled(context: Context): Boolean {
        SdkDependencies.INSTANCE.setApplication(context.applicationContext as Application)
        return SdkDependencies.INSTANCE.getSdkStateStore().isBackgroundEnabled()
    }

    /** A random id made on first use and kept, so the device keeps one identity across launches. */
    fun getClientIdentifier(context: Context): String {
        val preferences = context.getSharedPreferences(SdkDependencies.PREFERENCES, Context.MODE_PRIVATE)
        return preferences.getString(KEY_CLIENT_ID, null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_CLIENT_ID, it).apply() }
    }

    private const val KEY_CLIENT_ID = "client_id"
}
