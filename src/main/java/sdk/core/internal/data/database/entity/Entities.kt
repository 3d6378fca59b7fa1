package sdk.core.internal.data.database.entity

import android.content.ContentValues
import android.database.Cursor
import sdk.core.internal.data.database.table.Table

/** A registered receiver type. */
data class ReceiverTypeEntity(val id: Long, val name: String)

/** A registered trigger, keyed by its type's hash. */
data class TriggerRow(val id: Long, val triggerType: String)

object ReceiverTypeTable : Table<ReceiverTypeEntity> {
    override val name = "receiver_types"
    override val columns = listOf("id INTEGER PRIMARY KEY", "name TEXT")
    override fun toContentValues(entity: ReceiverTypeEntity) =
        ContentValues().apply { put("id", entity.id); put("name", entity.name) }
    override fun fromCursor(cursor: Cursor) =
        ReceiverTypeEntity(cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("name")))
}

object TriggerTable : Table<TriggerRow> {
    override val name = "triggers"
    override val columns = listOf("id INTEGER PRIMARY KEY", "trigger_type TEXT")
    override fun toContentValues(entity: TriggerRow) =
        ContentValues().apply { put("id", entity.id); put("trigger_type", entity.triggerType) }
    override fun fromCursor(cursor: Cursor) =
        TriggerRow(cursor.getLong(cursor.getColumnIndexOrThrow("id")), cursor.getString(cursor.getColumnIndexOrThrow("trigger_type")))
}
