package api.secrets

import android.app.Application
import android.content.Context
import android.util.Log
import api.core.reporting.CrashReporter
import api.secrets.crypto.SecretsCryptor
import app.apikey.ApiKeyDecryptor
import app.apikey.Base64Decoder
import lib.sdk.shared.base.SdkDependencies
import java.util.UUID

/** The task SDK's entry points as the app calls them (RaltaTiaSdkController). */
object TaskSdk {

    private val crashReporter = object : CrashReporter {
        override fun report(message: String) {
            Log.w("TaskSdk", message)
        }
    }

    /**
     * Reads the credentials from the client key the SDK runs with; without readable ones the SDK is
     * not enabled (RaltaTiaSdkController's key check).
     */
    fun initialise(context: Context, apiKey: String) {
        SdkDependencies.INSTANCE.setApplication(context.applicationContext as Application)
        val decryptor = ApiKeyDecryptor(Base64Decoder())
        val initialiser = SecretsInitialiser(
            decryptor,
            SecretsCryptor(Base64Decoder(), SecretsCryptor.AesCipher(decryptor), Charsets.UTF_8, crashReporter)
        )
        initialiser.crashReporter = crashReporter
        val secrets = initialiser.initialise(apiKey).apiSecret
        SdkDependencies.INSTANCE.setApiSecret(secrets)
        SdkJobs.initialised.set(secrets != null)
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
