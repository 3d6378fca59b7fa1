/*
 * Exposes the current network generation to triggers and forwards network state changes from the
 * repository to the trigger listener.
 */
package app.trigger

import app.networkstate.NetworkStateRepository
import app.networkstate.NetworkStateRepository.NetworkStateListener
import app.telephony.NetworkInfo2
import app.trigger2.listener.TriggerListener
import com.raltatia.sdk.domain.connection.NetworkGeneration

class NetworkGenerationDataSource(
    val telephony: NetworkInfo2,
    private val networkStateRepository: NetworkStateRepository
) : BaseTriggerDataSource(), NetworkStateListener {

    val networkGeneration: NetworkGeneration
        get() {
            // Recomputed on every read by mapping the telephony network type through the
            // generation mapper. Nothing is cached.
            return telephony.generationMapper
                .toGeneration(telephony.telephonyNetworkType())
        }

    override var listener: TriggerListener? = null
        set(value) {
            // Stored before the listener is added, so a state callback that arrives immediately
            // reaches it. Setting null removes this source from the repository.
            field = value
            if (value == null) {
                networkStateRepository.removeListener(this)
            } else {
                networkStateRepository.addListener(this)
            }
        }

    override fun onNetworkStateChanged() {
        notifyListener()
    }
}
