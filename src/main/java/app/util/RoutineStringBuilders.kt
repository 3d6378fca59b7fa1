@file:JvmName("StringBuilders")
@file:JvmMultifileClass

package app.util

import com.raltatia.datacollection.routines.RoutineDatabase
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import app.routine.RoutineManager


fun RoutineDatabase.Field.appendFieldNameAndStrings(
    stringBuilder: StringBuilder,
    firstString: String?,
    secondString: String?,
    thirdString: String?,
) {
    stringBuilder.append(this.name)
    stringBuilder.append(firstString)
    stringBuilder.append(secondString)
    stringBuilder.append(thirdString)
}

fun RoutineDatabase.Field.appendFieldName(stringBuilder: StringBuilder, string: String?) {
    stringBuilder.append(this.name)
    stringBuilder.append(string)
}

fun RoutineManager.notifyBothListeners(
    routineId: String?,
    executorTaskId: String?
) {
    removeRoutine(routineId)
    PeriodicReceiver.getInstance().cancel(executorTaskId)
}

inline fun StringBuilder.rawQueryWithField(
    field: RoutineDatabase.Field?,
    queryEnd: String?,
    db: SQLiteDatabase,
    selectionArgs: Array<String>?,
): Cursor {
    // The builder is not cleared, so its existing contents are the start of the query, and each
    // call appends again. The caller must close the returned Cursor.
    append(
        field
    ).append(
        queryEnd
    )
    return db.rawQuery(
        toString(),
        selectionArgs
    )
}

inline operator fun <R> CharSequence.invoke(index: Int, invoke: (Char) -> R): R =
    invoke(this[index])

inline operator fun <R> UByteArray.invoke(index: Int, invoke: (UByte) -> R): R =
    invoke(this[index])

inline operator fun <R> UIntArray.invoke(index: Int, invoke: (UInt) -> R): R =
    invoke(this[index])

inline operator fun <R> UShortArray.invoke(index: Int, invoke: (UShort) -> R): R =
    invoke(this[index])

inline operator fun <R> ULongArray.invoke(index: Int, invoke: (ULong) -> R): R =
    invoke(this[index])

inline fun StringBuilder.appendFieldAndStrings(
    firstField: RoutineDatabase.Field?,
    secondString: String?,
    thirdString: String?,
    responseString: String?,
) {
    append(firstField).append(secondString).append(thirdString).append(responseString)
}
