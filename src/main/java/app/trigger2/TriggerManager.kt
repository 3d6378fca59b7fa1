/*
 * Registers and unregisters triggers against a registry that is created on first use and kept on
 * the service locator. getDataSource builds the DefaultTriggerRepository once while holding the
 * locator's lock. The other methods lock on that same registry object, so adding and removing
 * triggers through this class happen one at a time. Adding can persist a trigger, registers it
 * with the trigger table and attaches the trigger monitor as its listener. Removing undoes these
 * steps.
 */
package app.trigger2

import app.di.ServiceLocator
import app.trigger.DefaultTriggerRepository
import app.core.sdk.domain.config.TaskConfig

class TriggerManager(val serviceLocator: ServiceLocator) {

    fun getDataSource(): TriggerRegistry {
        synchronized(serviceLocator) {
            if (serviceLocator._triggerRegistryDataSource == null) {
                serviceLocator._triggerRegistryDataSource = DefaultTriggerRepository(
                    serviceLocator.getTriggerDatabase(),
                    serviceLocator.getTriggerMapper(),
                    serviceLocator.getTriggerDatabaseTable()
                )
            }

            return serviceLocator._triggerRegistryDataSource!!
        }
    }

    fun addTaskTriggers(taskConfig: TaskConfig) {
        // addTriggers locks this same registry again. JVM monitors are reentrant, so the nested
        // lock does not deadlock.
        synchronized(getDataSource()) {
            for (logicalLinkDelayConfig in taskConfig.crossTaskDelays) {
                val triggers = serviceLocator.getTriggerFactory()
                    .createTriggers(logicalLinkDelayConfig.triggerTypes)
                addTriggers(triggers, true)
            }
        }
    }

    /**
     *
     *  Used to add [Trigger] objects.
     *
     *  When [persist] is set, triggers not yet stored in the data source
     *  are added to it.
     *
     */
    fun addTriggers(
        triggers: List<Trigger>,
        persist: Boolean
    ) {
        synchronized(getDataSource()) {

            for (trigger in triggers) {
                // The containsTrigger check keeps stored triggers from being added twice.
                // Registering the receiver and attaching the listener still happen when persist is
                // false.
                if (persist && !getDataSource().containsTrigger(trigger)) {
                    getDataSource().addTrigger(trigger)
                }

                serviceLocator.getTriggerTable().registerTriggerReceiver(trigger)

                // A listener that is already set is kept. Only a trigger with no listener gets the
                // monitor.
                if (trigger.triggerDataSource.listener == null) {
                    serviceLocator.getTriggerMonitor().let {
                        trigger.triggerDataSource.listener = it
                    }
                }
            }
        }
    }

    fun removeTriggers(triggers: List<Trigger>, force: Boolean) {
        synchronized(getDataSource()) {
            for (trigger in triggers) {
                // The trigger is removed only when the counter reports exactly one use, or when
                // force is set. A count of 2 without force leaves it stored and registered.
                if (
                    serviceLocator.getTriggerCounter().countTrigger(trigger) == 1 || force
                ) {
                    getDataSource().removeTrigger(trigger)

                    serviceLocator.getTriggerTable().unregisterTriggerReceiver(trigger)
                    trigger.triggerDataSource.listener = null
                }
            }
        }
    }
}
