/*
 * Builds a readable label for the current connection from a ConnectionSnapshot using string
 * resources. Wi-Fi labels carry the SSID, and mobile labels carry the carrier name and a
 * generation (2G to 5G) grouped from the telephony network type. A null snapshot, or any other
 * connection type, falls through to the no-connection label.
 */
package app.network.format

import android.content.Context
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import app.connection.ConnectionSnapshot
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.models.NetworkConnectionType

object ConnectionLabels {

    /**
     * Only the WIFI and MOBILE branches return early; every other path, including a null snapshot,
     * ends at the final no-connection return.
     */
    fun getConnectionLabel(context: Context, snapshot: ConnectionSnapshot?): String {
        if (snapshot != null) {
            when (snapshot.connectionType) {
                NetworkConnectionType.WIFI -> {
                    var label = context.getString(R.string.connection_wifi)
                    // The SSID is appended only when it is non-blank and not the "<unknown ssid>"
                    // placeholder, compared ignoring case; for example, SSID "Home" gives "<wifi
                    // label>: Home".
                    if (!(snapshot.ssid.isBlank() || snapshot.ssid.equals("<unknown ssid>", true))) {
                        label += ": ${snapshot.ssid}"
                    }
                    return label
                }
                NetworkConnectionType.MOBILE -> {
                    var label = context.getString(R.string.connection_cellular)
                    val networkName = if (snapshot.networkName.isNotBlank()) {
                        " ${snapshot.networkName} |"
                    } else {
                        ""
                    }
                    // With network name "X" the label becomes "<cellular label>: X | ", and with a
                    // blank name it becomes "<cellular label>: ". The trailing space always
                    // separates the generation that follows.
                    label += ":$networkName "

                    // The network type is matched against TelephonyManager constants, and any
                    // value not listed below yields the unknown string.
                    return label + when (snapshot.networkType) {
                        // The literal 30 is grouped into the 3G bucket together with the UMTS,
                        // EVDO, HSPA, eHRPD and TD-SCDMA types.
                        30, NETWORK_TYPE_UMTS, NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSPAP, NETWORK_TYPE_TD_SCDMA -> context.getString(R.string.three_g)
                        NETWORK_TYPE_LTE -> context.getString(R.string.four_g)
                        NETWORK_TYPE_NR -> context.getString(R.string.five_g)
                        // The 2G bucket covers GPRS, EDGE, CDMA, 1xRTT, iDEN and GSM.
                        NETWORK_TYPE_GPRS, NETWORK_TYPE_EDGE, NETWORK_TYPE_CDMA, NETWORK_TYPE_1xRTT, NETWORK_TYPE_IDEN, NETWORK_TYPE_GSM -> context.getString(R.string.two_g)
                        else -> context.getString(R.string.unknown)
                    }
                }
                else -> { }
            }
        }
        "Unhandled network connection type: ${snapshot?.connectionType}"
        return context.getString(R.string.no_connection)
    }
}
