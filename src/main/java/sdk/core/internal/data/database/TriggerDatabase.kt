package sdk.core.internal.data.database

import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import sdk.core.internal.data.database.table.Table

/** The task SDK's database (triggers, receiver types, tasks, job results, data use); every value goes in as a bound parameter. */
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

    fun <T> select(table: Table<T>): List<T> = query(table)

    fun <T> findById(table: Table<T>, id: Long): T? = find(table, id)

    fun clear(table: Table<*>): Int = writableDatabase.delete(table.name, null, null)

    fun update(table: Table<*>, values: android.content.ContentValues, id: Long): Int =
        writableDatabase.update(table.name, values, "id = ?", arrayOf(id.toString()))

    fun deleteWhere(table: Table<*>, column: String, value: String): Int = writableDatabase.delete(table.name, "$column = ?", arrayOf(value))

    fun deleteByIds(table: Table<*>, ids: List<Long>): Int = ids.sumOf { deleteById(table, it) }

    fun countWhere(table: Table<*>, column: String, values: List<String>): Int =
        values.sumOf { DatabaseUtils.queryNumEntries(readableDatabase, table.name, "$column = ?", arrayOf(it)).toInt() }

    /** One column's values of the rows whose columns equal the values (all rows for no columns). */
    fun queryLongs(table: Table<*>, column: String, columns: List<String>, values: List<String>): List<Long> =
        queryColumn(table, column, columns, values) { cursor -> cursor.getLong(0) }

    fun queryStrings(table: Table<*>, column: String): List<String> =
        queryColumn(table, column, emptyList(), emptyList()) { cursor -> cursor.getString(0) }

    private fun <V> queryColumn(table: Table<*>, column: String, columns: List<String>, values: List<String>, read: (Cursor) -> V): List<V> {
        val selection = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
        return readableDatabase.query(table.name, arrayOf(column), selection, values.toTypedArray(), null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }
    }

    /** The rows whose columns equal the values, column by column (all rows for no columns). */
    fun <T> queryWhere(table: Table<T>, columns: List<String>, values: List<String>): List<T> {
        val selection = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
        return readableDatabase.query(table.name, null, selection, values.toTypedArray(), null, null, null).use { cursor ->
            generateSequence { if (cursor.moveToNext()) table.fromCursor(cursor) else null }.toList()
        }
    }
}
