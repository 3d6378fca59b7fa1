/*
 * Reads a row as the ReceiverType named exactly as it, or null for a null input, a null name or no
 * match; writing uses the name's hashCode as id, so equal names share an id.
 */
package app.data.mapper

import sdk.core.internal.data.database.entity.ReceiverTypeEntity
import sdk.core.internal.data.mapper.Mapper
import com.raltatia.sdk.data.receiver.ReceiverType

class ReceiverTypeMapper : Mapper<ReceiverTypeEntity?, ReceiverType?> {
    override fun toDomain(input: ReceiverTypeEntity?): ReceiverType? {
        return input?.name?.let { typeName ->
            ReceiverType.values().find {
                it.name == typeName
            }
        }
    }

    override fun toEntity(input: ReceiverType?): ReceiverTypeEntity? = input?.let {
        ReceiverTypeEntity(id = it.name.hashCode().toLong(), name = it.name
        )
    }

}
