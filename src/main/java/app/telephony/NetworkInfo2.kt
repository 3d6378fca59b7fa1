package app.telephony

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.raltatia.sdk.current.common.measurements.base.NrStateRegexMatcher.NrState
import com.raltatia.sdk.domain.connection.NetworkGeneration

/** The telephony network type, its generation and the NR (5G) state of the serving cell. */
class NetworkInfo2(val context: Context) {
    val generationMapper = GenerationMapper()

    private val telephonyManager: TelephonyManager
        get() = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    @SuppressLint("MissingPermission")
    fun telephonyNetworkType(): Int = try {
        telephonyManager.dataNetworkType
    } catch (e: SecurityException) {
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    /** The NrState value named by the service state's "nrState=", or NONE's. */
    @SuppressLint("MissingPermission")
    fun getNrState(): Int {
        val serviceState = try { telephonyManager.serviceState } catch (e: SecurityException) { null }
        val name = Regex("nrState=(\\w+)").find(serviceState?.toString() ?: "")?.groupValues?.get(1)
        return NrState.values().firstOrNull { it.name == name }?.value ?: NrState.NONE.value
    }

    class GenerationMapper {
        fun toGeneration(networkType: Int): NetworkGeneration = when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
            TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkGeneration.TWO_G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
            TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA,
            TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkGeneration.THREE_G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkGeneration.FOUR_G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkGeneration.FIVE_G
            TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkGeneration.IWLAN
            else -> NetworkGeneration.UNKNOWN
        }
    }
}
