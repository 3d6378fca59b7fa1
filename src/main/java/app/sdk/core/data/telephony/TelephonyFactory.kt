package app.sdk.core.data.telephony

import android.content.Context
import android.telephony.ServiceState
import android.telephony.TelephonyManager

/** Makes readers of the default SIM's telephony state (also app.telephony.TelephonyFactory). */
class TelephonyFactory(private val context: Context) {
    fun createNetworkInfo(): NetworkInfo =
        NetworkInfo(context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
}

/** The mobile network type of the default SIM (TelephonyManager.NETWORK_TYPE_*; 0 unknown). */
class NetworkInfo(private val telephonyManager: TelephonyManager?) {
    @Suppress("DEPRECATION")
    fun getServiceState(): ServiceState? = try {
        telephonyManager?.serviceState
    } catch (e: SecurityException) {
        null
    }

    fun networkType(): Int = try {
        telephonyManager?.networkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }
}
