package sdk.core.internal.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import sdk.core.internal.data.database.table.Table

/** The task SDK's database (triggers, receiver types); every value goes in as a bound parameter. */
class TriggerDatabase(context: Context, private val tables: List<Table<*>>) :
    SQLiteOpenHelper(context, "raltatia_tasks.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        tables.forEach { db.execSQL("CREATE TABLE IF NOT EXISTS ${it.name} (${it.columns.joinToString()})") }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun insert(table: Table<*>, values: android.content.ContentValues): Long =
        writableDatabase.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE)

    fun delete(table: Table<*>, id: Long): Int = deleteById(table, id)

    fun deleteById(table: Table<*>, id: Long): Int = writableDatabase.delete(table.name, "id = ?", arrayOf(id.toString()))

    fun <T> query(table: Table<T>): List<T> = queryWhere(table, emptyList(), emptyList())

    fun <T> find(table: Table<T>, id: Long): T? = queryWhere(table, listOf("id"), listOf(id.toString())).firstOrNull()

    fun count(table: Table<*>): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM ${table.name}", null).use { it.moveToFirst(); it.getInt(0) }

    /** The rows whose columns equal the values, column by column (all rows for no columns). */
    fun <T> queryWhere(table: Table<T>, columns: List<String>, values: List<String>): List<T> {
        val selection = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
        return readableDatabase.query(table.name, null, selection, values.toTypedArray(), null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) table.fromCursor(cursor) else null }.toList()
        }
    }
}
