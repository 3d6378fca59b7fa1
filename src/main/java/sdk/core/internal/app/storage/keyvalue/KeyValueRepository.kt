package sdk.core.internal.app.storage.keyvalue

import android.content.Context

/** The task SDK's values kept across launches (its shared preferences). */
class KeyValueRepository(context: Context) {
    private val preferences = context.getSharedPreferences("raltatia_task_sdk", Context.MODE_PRIVATE)
    fun getLong(key: String, default: Long): Long = preferences.getLong(key, default)
    fun putLong(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    fun getString(key: String): String? = preferences.getString(key, null)
    fun putString(key: String, value: String?) = preferences.edit().putString(key, value).apply()
}
