/*
 * Small inline helpers that join strings, build or extend a StringBuilder, put new lists into
 * maps, do Paint stroke-width arithmetic, null-check parameters and log warnings. JvmName and
 * JvmMultifileClass place these top-level functions in one StringBuilders facade class for Java
 * callers. Inline bodies are copied into each caller, and a null String argument is rendered as
 * "null" rather than throwing.
 */
@file:JvmName("StringBuilders")
@file:JvmMultifileClass

package app.util

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Paint
import android.util.Log

import androidx.fragment.app.Fragment

import kotlin.jvm.internal.Intrinsics

import org.xmlpull.v1.XmlPullParser

/**
 * Overwrites any list already stored under key and returns the new empty list so the caller can
 * fill it in place.
 */
fun LinkedHashMap<Any?, Any?>.putNewLinkedArrayList(
    key: Any?
): ArrayList<Any?> {
    val list = arrayListOf<Any?>()
    this[key] = list
    return list
}

/**
 * concatInt(null, 5) yields "null5", because templates print null as text.
 */
inline fun concatInt(
    stringFiledToInt: String?,
    int: Int
): String {
    return "$stringFiledToInt$int"
}

inline fun concatIntWith(
    stringFiledToInt: String?,
    int: Int,
    secondFiled: String?
): String {
    return "$stringFiledToInt$int$secondFiled"
}

inline fun concatLong(
    stringFiledToInt: String?,
    long: Long
): String {
    return "$stringFiledToInt$long"
}

inline fun concatLongWith(
    stringFiledToInt: String?,
    long: Long,
    secondFiled: String?
): String {
    return "$stringFiledToInt$long$secondFiled"
}

inline fun concatFragment(
    prefix: String?,
    fragment: Fragment?,
    suffix: String?,
): String {
    return "$prefix$fragment$suffix"
}

/**
 * With strokeWidth 4, divide 2, value 10 the result is 10 - 2 = 8; a zero divide gives an infinite
 * float, not an exception.
 */
inline fun Paint.strokeWidthRemainder(divide: Float, value: Float): Float {
    return value - strokeWidth / divide
}

/**
 * With strokeWidth 4, divide 2, offset 1 the result is 3.
 */
inline fun Paint.strokeWidthOffset(divide: Float, offset: Float): Float {
    return strokeWidth / divide + offset
}

inline fun concat(
    string1: String?,
    string2: String?,
    string3: String?,
): String {
    return "$string1$string2$string3"
}

inline fun concat(
    string: String?,
    string2: String?
): String {
    return "$string$string2"
}

inline fun putNewArrayList(hashMap: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> =
    ArrayList<Any?>().also { hashMap[key] = it }

/**
 * Mutates the receiver and returns its whole contents, including any text appended before this
 * call.
 */
inline fun StringBuilder.appendTwoAndToString(
    param1: String?,
    param2: String?
): String {
    append(param1)
    append(param2)
    return toString()
}

inline fun StringBuilder.appendIntAndToString(
    before: Int,
    after: String?
): String {
    append(before)
    append(after)
    return toString()
}

inline fun StringBuilder.appendLongAndToString(
    before: Long,
    after: String?
): String {
    append(before)
    append(after)
    return toString()
}

inline fun append(string: String?): StringBuilder {
    return StringBuilder().append(string)
}

inline fun append(string: String?, string2: String?): StringBuilder {
    return StringBuilder().append(string).append(string2)
}

inline fun append(string: String?, string2: String?, string3: String?): StringBuilder {
    return StringBuilder().append(string).append(string2).append(string3)
}

inline fun append(string: String?, int: Int, string2: String?): StringBuilder {
    return StringBuilder().append(string).append(int).append(string2)
}

inline fun append(char: Char): StringBuilder {
    return StringBuilder().append(char)
}

/**
 * Null counts as the four characters of "null", so lengthPlus(null, 2) is 6.
 */
inline fun lengthPlus(valueToPaternAdd: String?, plusLength: Int) =
    valueToPaternAdd.toString().length.plus(plusLength)

inline fun StringBuilder.append(string: String?, char: Char, string2: String?) {
    append(string)
    append(char)
    append(string2)
}

/**
 * A negative second is reinterpreted, not rejected, and the sum wraps: 5u.addUInt(-1) is 4u.
 */
inline fun UInt.addUInt(second: Int): UInt = this + second.toUInt()

/**
 * Example: 5f.scaleAndOffset(1f, 2f, 3f) is (5 - 1) * 2 + 3 = 11.
 */
inline fun Float.scaleAndOffset(offset: Float, factor: Float, offset2: Float): Float =
    (this - offset) * factor + offset2

// Throws for the first null value, reporting it under the name that follows it.
inline fun checkNotNullParameters(
    value: String?,
    name: String,
    value2: String?,
    name2: String,
    value3: String?,
    name3: String,
) {
    Intrinsics.checkNotNullParameter(value, name)
    Intrinsics.checkNotNullParameter(value2, name2)
    Intrinsics.checkNotNullParameter(value3, name3)
}

inline fun appendPositionDescription(
    parser: XmlPullParser,
    builder: StringBuilder,
    value: String?
): String {
    // Appends the parser's current position text, then value, and returns the builder's full
    // contents.
    builder.append(parser.positionDescription).append(value)
    return builder.toString()
}

/**
 * Overflow wraps silently; hash("a", 0, 31) is (97 + 0) * 31 = 3007.
 */
inline fun hash(value: String, currentHash: Int, multiplyValue: Int) =
    (value.hashCode() + currentHash) * multiplyValue


inline fun StringBuilder.appendFourStrings(
    tag: String?,
    string: String?,
    string1: String?,
    string2: String?,
) {
    append(tag).append(string).append(string1).append(string2)
}

/**
 * capacity only sizes the initial buffer; longer text still fits because the builder grows.
 */
inline fun buildString(
    capacity: Int,
    intMessage: String?,
    int: Int,
): String {
    val stringBuilder = StringBuilder(capacity)
    return stringBuilder.append(intMessage).append(int).toString()
}

/**
 * Despite the names, int and int2 are strings appended as they are.
 */
inline fun buildString(
    capacity: Int,
    intMessage: String?,
    int: String?,
    int2: String?,
): String {
    val stringBuilder = StringBuilder(capacity)
    return stringBuilder.append(
        intMessage
    ).append(
        int
    ).append(int2).toString()
}

/**
 * A null message is logged as "null" followed by the number.
 */
inline fun logWarningWithInt(message: String?, int: Int, tag: String?) {
    Log.w(tag, message + int)
}

inline fun logWarning(message: String?, suffix: String?, tag: String?) {
    Log.w(tag, message + suffix)
}
