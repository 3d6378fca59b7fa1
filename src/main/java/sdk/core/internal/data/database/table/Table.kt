package sdk.core.internal.data.database.table

import android.content.ContentValues
import android.database.Cursor

/** One table of the task SDK's database: its name, columns and how a row converts. Column "id" is the key. */
interface Table<T> {
    val name: String
    /** Column definitions after the name, e.g. "id INTEGER PRIMARY KEY". */
    val columns: List<String>
    fun toContentValues(entity: T): ContentValues
    fun fromCursor(cursor: Cursor): T
}
