/*
 * Stores a trigger as its type name with typeHash() as the row id; reading resolves that name with
 * TriggerType.fromName and asks the factory for a new trigger of that type.
 */
package app.data.mapper

import sdk.core.internal.data.database.entity.TriggerRow
import sdk.core.internal.data.mapper.Mapper
import app.trigger.TriggerFactory
import app.trigger2.Trigger
import com.raltatia.sdk.data.trigger.TriggerType

class TriggerMapper(
    private val triggerFactory: TriggerFactory
) : Mapper<TriggerRow?, Trigger?> {
    override fun toEntity(input: Trigger?): TriggerRow? = input?.let {
        TriggerRow(
            id = it.typeHash(),
            triggerType = it.triggerType.name
        )
    }

    override fun toDomain(input: TriggerRow?): Trigger? = input?.let {
        val triggerType = TriggerType.fromName(it.triggerType)
        triggerFactory.createTrigger(triggerType)
    }
}
