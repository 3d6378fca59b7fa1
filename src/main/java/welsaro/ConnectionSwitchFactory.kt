/*
 * Creates a new ConnectionSwitch on each call, so every tracker keeps its own cached network state
 * and generation.
 */
package welsaro

import app.sdk.core.data.telephony.TelephonyFactory
import app.networkstate.NetworkStateRepository

class ConnectionSwitchFactory(
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory
) {

    fun createTracker(): ConnectionSwitch {
        return ConnectionSwitch(networkStateRepository, telephonyFactory)
    }
}
