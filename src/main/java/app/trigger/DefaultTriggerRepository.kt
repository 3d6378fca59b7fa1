/*
 * Stores triggers as rows in a database table and uses the mapper to convert between Trigger
 * objects and TriggerRow entities. Rows are looked up and deleted by the trigger's typeHash.
 * Adding, removing and lookups lock on the database object, but listing and counting do not.
 */
package app.trigger

import app.data.mapper.TriggerMapper
import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.TriggerRow
import sdk.core.internal.data.database.table.Table
import app.trigger2.Trigger
import app.trigger2.TriggerRegistry

/**
 * Default implementation to hold all available
 * [Trigger] objects.
 */
internal class DefaultTriggerRepository(
    private val dataSource: TriggerDatabase,
    private val triggerMapper: TriggerMapper,
    private val triggerTable: Table<TriggerRow>
) : TriggerRegistry {

    override fun getTriggers(): List<Trigger> {
        val triggers: MutableList<Trigger> = mutableListOf()
        // Rows that the mapper cannot turn into a Trigger are skipped, so the list may be shorter
        // than the table count.
        dataSource.query(triggerTable).forEach { row ->
            triggerMapper.toDomain(row)?.also { safeTrigger ->
                triggers.add(safeTrigger)
            }
        }

        return triggers
    }

    /**
     * Checking and inserting under one lock stops two callers from adding the same typeHash twice.
     * The nested containsTrigger call locks the same object again, which the reentrant monitor
     * allows.
     */
    override fun addTrigger(trigger: Trigger) = synchronized(dataSource) {
        if (!containsTrigger(trigger)) {
            val triggerRow = triggerMapper.toEntity(trigger)
            triggerRow?.also { safeTriggerRow ->
                dataSource.insert(
                    triggerTable,
                    triggerTable.toContentValues(safeTriggerRow)
                )
            } ?: kotlin.run {
                val message = "Unable to map trigger table row. $triggerRow"
            }
        }
    }

    override fun removeTrigger(trigger: Trigger) = synchronized(dataSource) {
        // Deletes by typeHash, so the stored row with that hash is removed whichever instance is
        // passed in.
        dataSource.delete(triggerTable, trigger.typeHash())
    }

    override fun containsTrigger(trigger: Trigger) = synchronized(dataSource) {
        null != dataSource.find(triggerTable, trigger.typeHash())
    }

    override fun hasTriggers(): Boolean = dataSource.count(triggerTable) > 0
}
