/*
 * Registers Android broadcast receivers on the application context, both a fixed list of common
 * receivers and receivers created per trigger type. For a trigger, the mapper turns its trigger
 * type into a receiver type. The receiver stored in broadcastReceiverRepository is reused, or the
 * factory builds a new one. The type is recorded in receiverTypeRepository, and the receiver is
 * registered only when it was not stored before. Unregistering a trigger reverses these steps.
 * Methods that touch the repositories lock on receiverTypeRepository, so register and unregister
 * calls from different threads do not interleave.
 */
package receiver.registration

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Build
import sdk.core.internal.app.SdkComponents
import repository.sql.BroadcastReceiverRepository
import repository.sql.ReceiverTypeRepository
import app.trigger2.Trigger
import app.mapper.TriggerToReceiverMapper
import app.sdk.helpers.verbose
import sdk.core.internal.platform.receiver.BroadcastReceiverFactory
import sdk.core.internal.platform.receiver.IntentFilterReceiver

class ReceiverManager(
    val context: Context,
    val broadcastReceiverFactory: BroadcastReceiverFactory,
    val receiverTypeRepository: ReceiverTypeRepository,
    val broadcastReceiverRepository: BroadcastReceiverRepository,
    val receiverTypeMapper: TriggerToReceiverMapper,
    val commonReceivers: List<ReceiverEntry>
) {

    /**
     * A minSdkVersion of -1 means no minimum. Any value of at least Build.VERSION_CODES.M makes
     * registration depend only on deviceSdk().isApi23OrAbove(), so entries with 23 and 26 are
     * handled alike.
     */
    class ReceiverEntry(
        val receiver: BroadcastReceiver,
        val minSdkVersion: Int = -1
    )

    fun registerCommonReceivers() {
        synchronized(receiverTypeRepository) {
            commonReceivers.forEach { receiverEntry ->
                if (receiverEntry.minSdkVersion >= Build.VERSION_CODES.M) {
                    if (SdkComponents.instance.deviceSdk().isApi23OrAbove()) {
                        registerReceiver(receiverEntry.receiver)
                    }
                } else {
                    registerReceiver(receiverEntry.receiver)
                }
            }
        }
    }

    /**
     * Every receiver passed here must implement IntentFilterReceiver, because its intent filter is
     * read through that cast.
     */
    fun registerReceiver(receiver: BroadcastReceiver) {
        verbose {
            receiver.javaClass.name
                    }
        // An IllegalArgumentException from the platform is only logged, so one failing receiver
        // does not stop the loop in registerCommonReceivers.
        try {
            context.applicationContext.registerReceiver(
                receiver,
                (receiver as IntentFilterReceiver).getIntentFilter()
            )
        } catch (e: IllegalArgumentException) {
            verbose { "${receiver.javaClass.name} ${e.toString()}" }
        }
    }

    fun registerTriggerReceiver(trigger: Trigger) {
        synchronized(receiverTypeRepository) {
            val type = receiverTypeMapper.toReceiverType(trigger.triggerType)
                ?: return // early return

            // register receiver
            verbose { "Try to register $type" }
            val existingReceiver = broadcastReceiverRepository.get(type)
            val isAlreadyRegistered = existingReceiver != null
            // The factory is called only when no receiver is stored for this type, so repeated
            // triggers of one type share a single instance.
            val finalReceiver = (existingReceiver) ?: broadcastReceiverFactory.create(type)

            // save receiverType reference
            if (!receiverTypeRepository.hasReceiverType(type)) {
                receiverTypeRepository.addReceiverType(type)
            }

            // register only if not already registered
            if (!isAlreadyRegistered) {
                verbose { "registerReceiver(${finalReceiver.javaClass.simpleName})" }
                // Storing the receiver before registering it lets the next call for this type find
                // it and skip registration.
                broadcastReceiverRepository.put(type, finalReceiver)
                registerReceiver(finalReceiver)
            }
        }
    }

    fun unregisterCommonReceivers() {
        synchronized(receiverTypeRepository) {
            commonReceivers.forEach { receiverEntry->
                unregisterReceiver(receiverEntry.receiver)
            }
        }
    }

    fun unregisterReceiver(receiver: BroadcastReceiver) {
        verbose { "uregisterReceiver(${receiver.javaClass.name})" }
        // Android throws IllegalArgumentException for a receiver that is not registered. Catching
        // it lets unregisterCommonReceivers pass over entries the API check skipped.
        try {
            context.applicationContext.unregisterReceiver(receiver)
            verbose { "uregisterReceiver(${receiver.javaClass.name}) success." }
        } catch (e: IllegalArgumentException) {
            verbose { "${receiver.javaClass.name} ${e.toString()}" }
        }
    }

    fun unregisterTriggerReceiver(trigger: Trigger) {
        synchronized(receiverTypeRepository) {
            val type = receiverTypeMapper.toReceiverType(trigger.triggerType)
                ?: return // early return

            // check if receiver type has been registered already
            if (!receiverTypeRepository.hasReceiverType(type)) {
                return // early return
            }

            // get receiver
            val receiver = broadcastReceiverRepository.get(type)

            if (receiver != null) {
                // deregister receiver
                broadcastReceiverRepository.remove(type)
                unregisterReceiver(receiver)
            } else {
                verbose { "Receiver type for ${trigger.triggerType} not registered" }
            }

            // remove receiverType reference
            receiverTypeRepository.removeReceiverType(type)
        }
    }

}
