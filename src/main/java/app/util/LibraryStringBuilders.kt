@file:JvmName("StringBuilders")
@file:JvmMultifileClass

package app.util

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.Intrinsics
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.Flags

inline fun Flags.BooleanFlagField.getBooleanFlag(classId: Int, methodName: String): Boolean {
    val flag: Boolean? = this.get(classId)
    // Throws with methodName in the message, so the !! below is never reached with null.
    Intrinsics.checkNotNullExpressionValue(flag, methodName)
    return flag!!
}

fun appendExceptionLabel(
    view: RecyclerView,
    builder: StringBuilder
): String = builder.append(
    RecyclerView::class.java.getDeclaredMethod("exceptionLabel").apply { isAccessible = true }.invoke(view)
).toString()
