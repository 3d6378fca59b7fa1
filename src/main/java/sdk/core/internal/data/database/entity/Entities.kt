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

/** A stored task (TaskMapper): triggers and jobs as comma-separated names, its flags and schedule in columns. */
data class TaskEntity(
    val id: Long,
    val name: String,
    val triggers: String,
    val conditionTriggers: String,
    val jobIds: String,
    val state: String,
    val dataEndpoint: String,
    val scheduleType: String,
    val priority: Int,
    val hasCrossTaskDelay: Boolean,
    val rescheduleOnFail: Boolean,
    val respectsTrafficLimit: Boolean,
    val isDeferred: Boolean,
    val requiresConsent: Boolean,
    val requiresTransportWindow: Boolean,
    val executionTime: Long,
    val allowedTime: Long,
    val initialDelay: Long,
    val repeatPeriod: Long,
    val repeatCount: Int,
    val executionCount: Int
)

/** The scheduled tasks and the running ones, each in a table of its own. */
class TaskTable(override val name: String) : Table<TaskEntity> {
    private val textColumns = listOf("name", "triggers", "condition_triggers", "job_ids", "state", "data_endpoint", "schedule_type")
    private val intColumns = listOf("priority", "cross_task_delay", "reschedule_on_fail", "respects_traffic_limit", "deferred",
        "requires_consent", "transport_window", "execution_time", "allowed_time", "initial_delay", "repeat_period", "repeat_count",
        "execution_count")
    override val columns = listOf("id INTEGER PRIMARY KEY") + textColumns.map { "$it TEXT" } + intColumns.map { "$it INTEGER" }

    override fun toContentValues(entity: TaskEntity) = ContentValues().apply {
        put("id", entity.id)
        with(entity) { listOf(name, triggers, conditionTriggers, jobIds, state, dataEndpoint, scheduleType) }
            .forEachIndexed { i, value -> put(textColumns[i], value) }
        with(entity) {
            listOf<Long>(priority.toLong(), hasCrossTaskDelay.int(), rescheduleOnFail.int(), respectsTrafficLimit.int(), isDeferred.int(),
                requiresConsent.int(), requiresTransportWindow.int(), executionTime, allowedTime, initialDelay, repeatPeriod,
                repeatCount.toLong(), executionCount.toLong())
        }.forEachIndexed { i, value -> put(intColumns[i], value) }
    }

    override fun fromCursor(cursor: Cursor): TaskEntity {
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        fun long(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        fun flag(column: String) = long(column) != 0L
        return TaskEntity(
            long("id"), text("name"), text("triggers"), text("condition_triggers"), text("job_ids"), text("state"),
            text("data_endpoint"), text("schedule_type"), long("priority").toInt(), flag("cross_task_delay"), flag("reschedule_on_fail"),
            flag("respects_traffic_limit"), flag("deferred"), flag("requires_consent"), flag("transport_window"), long("execution_time"),
            long("allowed_time"), long("initial_delay"), long("repeat_period"), long("repeat_count").toInt(), long("execution_count").toInt()
        )
    }

    private fun Boolean.int(): Long = if (this) 1 else 0

    companion object {
        val SCHEDULED = TaskTable("scheduled_tasks")
        val CURRENTLY_RUNNING = TaskTable("currently_running_tasks")
    }
}

/** A job's result waiting to be sent (JobMapper): the task run and job it belongs to, the result as text. */
data class JobResultEntity(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dateTimeMillis: Long,
    val result: String
)

object JobResultTable : Table<JobResultEntity> {
    override val name = "job_results"
    override val columns = listOf("id INTEGER PRIMARY KEY", "task_id INTEGER", "task_name TEXT", "job_type TEXT", "date_time INTEGER", "result TEXT")
    override fun toContentValues(entity: JobResultEntity) = ContentValues().apply {
        put("id", entity.id); put("task_id", entity.taskId); put("task_name", entity.taskName)
        put("job_type", entity.jobType); put("date_time", entity.dateTimeMillis); put("result", entity.result)
    }
    override fun fromCursor(cursor: Cursor): JobResultEntity {
        fun text(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        fun long(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        return JobResultEntity(long("id"), long("task_id"), text("task_name"), text("job_type"), long("date_time"), text("result"))
    }
}
