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

/** A task's data use from one run (NetworkStatsMapper); byte counts and time are stored as text. */
data class NetworkStatsEntity(
    val id: Long,
    val taskName: String,
    val networkType: Int,
    val connectionType: Int,
    val networkGeneration: String,
    val collectionTime: String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String
)

object NetworkStatsTable : Table<NetworkStatsEntity> {
    override val name = "network_stats"
    private val textColumns = listOf(
        "task_name", "network_generation", "collection_time", "foreground_data_usage", "background_data_usage",
        "foreground_download_data_usage", "background_download_data_usage", "foreground_upload_data_usage", "background_upload_data_usage"
    )
    private val intColumns = listOf("network_type", "connection_type", "foreground_execution_count", "background_execution_count")
    override val columns = listOf("id INTEGER PRIMARY KEY AUTOINCREMENT") + textColumns.map { "$it TEXT" } + intColumns.map { "$it INTEGER" }

    /** An id below 0 (a new row) is left to the database. */
    override fun toContentValues(entity: NetworkStatsEntity) = ContentValues().apply {
        if (entity.id >= 0) put("id", entity.id)
        listOf(entity.taskName, entity.networkGeneration, entity.collectionTime, entity.foregroundDataUsage, entity.backgroundDataUsage,
            entity.foregroundDownloadDataUsage, entity.backgroundDownloadDataUsage, entity.foregroundUploadDataUsage, entity.backgroundUploadDataUsage)
            .forEachIndexed { i, value -> put(textColumns[i], value) }
        listOf(entity.networkType, entity.connectionType, entity.foregroundExecutionCount, entity.backgroundExecutionCount)
            .forEachIndexed { i, value -> put(intColumns[i], value) }
    }

    override fun fromCursor(cursor: Cursor): NetworkStatsEntity {
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        fun int(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
        return NetworkStatsEntity(
            cursor.getLong(cursor.getColumnIndexOrThrow("id")), text("task_name"), int("network_type"), int("connection_type"),
            text("network_generation"), text("collection_time"), int("foreground_execution_count"), int("background_execution_count"),
            text("foreground_data_usage"), text("background_data_usage"), text("foreground_download_data_usage"),
            text("background_download_data_usage"), text("foreground_upload_data_usage"), text("background_upload_data_usage")
        )
    }
}
