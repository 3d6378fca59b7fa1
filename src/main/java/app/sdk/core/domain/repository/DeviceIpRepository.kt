package app.sdk.core.domain.repository

import android.content.Context
import app.sdk.core.domain.config.IpLookupRecord
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * The device's public addresses, asked of the IP-echo endpoints (plain-text answer), and the
 * lookups kept per network group as {"<group>":{"ip":…,"time":…}} (also app.publicip.PublicIpRepository).
 */
class DeviceIpRepository(context: Context, private val ipV4Endpoint: String, private val ipV6Endpoint: String) {
    private val preferences = context.getSharedPreferences("device_ip", Context.MODE_PRIVATE)

    fun getPublicIpV4(): String? = lookup(ipV4Endpoint)

    fun getPublicIpV6(): String? = lookup(ipV6Endpoint)

    fun saveIpLookup(record: IpLookupRecord) {
        val data = getPublicIpData()?.let { JSONObject(it) } ?: JSONObject()
        data.put("${record.networkGroup}", JSONObject().put("ip", record.ipV4).put("time", record.createdAtLong))
        preferences.edit().putString(KEY, data.toString()).apply()
    }

    fun getPublicIpData(): String? = preferences.getString(KEY, null)

    fun clear() {
        preferences.edit().remove(KEY).apply()
    }

    private fun lookup(endpoint: String): String? {
        if (endpoint.isEmpty()) return null
        return try {
            val connection = URL(endpoint).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            try {
                connection.inputStream.bufferedReader().readText().trim().takeIf { it.isNotEmpty() }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            null
        }
    }

    private companion object {
        const val KEY = "public_ip_data"
    }
}
