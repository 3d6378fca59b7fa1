@file:JvmName("SdkHelpers")
@file:JvmMultifileClass

package app.sdk.helpers

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import com.raltatia.datacollection.RaltatiaContentProvider
import com.raltatia.datacollection.exceptions.ApiKeyErrorException
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException
import com.raltatia.datacollection.routines.RoutineService
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import lib.sdk.collection.SdkInitTask
import app.apikey.Base64Decoder as ApiKeyCipher
import app.apikey.EncodedKey as ApiKeyConfig
import app.apikey.ApiKeyDecryptor as ApiKeyDecoder
import lib.sdk.collection.routines.RoutineMessage
import lib.sdk.collection.utils.SdkUtils
import org.json.JSONException
import org.json.JSONObject

/*
 * The SDK plumbing that came with the AppContextHolder helpers: SDK start-up and the key provider.
 * The routine actions are in SdkRoutines.kt, the task SDK's in TaskSdkHelpers.kt.
 */

fun queryStringFromProvider(context: Context?, key: String): String? {
    // Returns "" rather than null when the context is null, no row exists, or any error occurs. A
    // null cell can still give null. The cursor is always closed.
    var value: String? = ""
    if (context != null) {
        var cursor: Cursor? = null
        try {
            val uri = Uri.withAppendedPath(RaltatiaContentProvider.getContentUri(context), key)
            cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(cursor.getColumnIndex(key))
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
    }
    return value
}

/**
 * Switches background collection: [runSpeed] 0 stops the routines, a positive run speed starts them.
 * The choice is stored in "oscontribution" (pref_data_collection_enabled, runSpeed), where the refresh
 * after an app update reads it back, and then handed to the routine service as ACTION_INIT_SDK.
 */
@Throws(SdkNotInitialisedException::class)
fun updateValue(context: Context, runSpeed: Int) {
    appContext = context.applicationContext
    if (TextUtils.isEmpty(queryStringFromProvider(appContext, "api_key"))) {
        throw SdkNotInitialisedException("RaltaTia SDK not initialised correctly. Did you forget to call initialiseSdk() before this call?")
    }
    appContext!!.getSharedPreferences("oscontribution", 0).edit()
        .putBoolean("pref_data_collection_enabled", runSpeed > 0)
        .putInt("runSpeed", runSpeed)
        .apply()
    RoutineService.send(context, buildBundle(RoutineMessage("ACTION_INIT_SDK", null, null, null, runSpeed)))
}

@Throws(ApiKeyErrorException::class, SdkNotInitialisedException::class)
fun initialiseSdk(context: Context?, config: ApiKeyConfig, enableCollection: Boolean): Boolean {
    android.os.Process.myPid()
    var sdkContext: Context = context
        ?: throw SdkNotInitialisedException("Context is null. Use valid Application Context.")
    // An Activity is swapped for its application context so the stored appContext does not hold
    // the Activity.
    if (sdkContext is Activity) {
        sdkContext = sdkContext.applicationContext
    }
    appContext = sdkContext
    SdkUtils.prepare()
    // Returns true only when initialisation had already happened. Every other path returns false,
    // including a successful start, which finishes asynchronously.
    if (SdkUtils.isAlreadyInitialised(sdkContext)) {
        android.os.Process.myPid()
        return true
    }
    if (SdkUtils.isSdkDisabled()) {
        return false
    }
    android.os.Process.myPid()
    val apiKey = config.clientKey
    val cipher = ApiKeyCipher()
    val decoder = ApiKeyDecoder(cipher)
    Thread.currentThread().name
    val decodedKey: String?
    try {
        decodedKey = decoder.decryptApiKey(apiKey)
    } catch (e: Exception) {
        // Cipher, argument and null failures during decoding all become the same API key error.
        // Any other exception is rethrown unchanged.
        if (e is NoSuchPaddingException ||
            e is InvalidAlgorithmParameterException ||
            e is NoSuchAlgorithmException ||
            e is IllegalBlockSizeException ||
            e is BadPaddingException ||
            e is InvalidKeyException ||
            e is IllegalArgumentException ||
            e is NullPointerException
        ) {
            throw ApiKeyErrorException("Problem with API KEY [1]. Please make sure you've used the correct one, or contact SDK developer.")
        }
        throw e
    }
    // The decoded key must hold every expected client and endpoint entry
    try {
        // Any missing key or wrong type raises JSONException, which becomes the second API key
        // error. The values read here are not kept.
        val keyJson = JSONObject(decodedKey)
        val client = keyJson.getJSONObject("client")
        client.getString("hmac")
        client.getString("id")
        client.getString("secret")
        client.getString("code")
        client.getString("sentryUrl")
        val endpoints = keyJson.getJSONObject("endpoints")
        endpoints.getString("api")
        endpoints.getString("data")
    } catch (e: JSONException) {
        throw ApiKeyErrorException("Problem with API KEY [2]. Please make sure you've used the correct one, or contact SDK developer.")
    }
    // SERIAL_EXECUTOR runs init tasks one at a time, in submission order.
    SdkInitTask(apiKey, enableCollection).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR)
    return false
}

