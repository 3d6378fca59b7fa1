/*
 * Keeps receiver types as rows in one table, converting them with the mapper; its methods take no
 * lock themselves.
 */
package repository.sql

import com.raltatia.sdk.data.receiver.ReceiverType
import sdk.core.internal.data.database.TriggerDatabase
import sdk.core.internal.data.database.entity.ReceiverTypeEntity
import sdk.core.internal.data.database.table.Table
import sdk.core.internal.data.mapper.Mapper
import app.sdk.helpers.verbose

internal class SqlReceiverTypeRepository(
    val dataSource: TriggerDatabase,
    val mapper: Mapper<ReceiverTypeEntity?, ReceiverType?>,
    val databaseTable: Table<ReceiverTypeEntity>
) : ReceiverTypeRepository {

    /**
     * Deletes by the mapped entity's id and returns deleteById's result, or 0 when the mapper
     * yields no entity.
     */
    override fun removeReceiverType(receiverType: ReceiverType): Int {
        verbose { "------- Remove receiver $receiverType" }
        return mapper.toEntity(receiverType)
            ?.let { dataSource.deleteById(databaseTable, it.id) }
            ?: 0
    }

    override fun addReceiverType(receiverType: ReceiverType): Long {
        verbose { "+++++++ Add receiver $receiverType" }
        return mapper.toEntity(receiverType)
            ?.let { dataSource.insert(databaseTable, databaseTable.toContentValues(it)) }
            ?: -1
    }

    /**
     * Only exactly one row with this name counts, so no rows and two duplicate rows both give
     * false.
     */
    override fun hasReceiverType(type: ReceiverType): Boolean {
        return dataSource.queryWhere(databaseTable, listOf("name"), listOf(type.name))
            .count() == 1
    }

}
