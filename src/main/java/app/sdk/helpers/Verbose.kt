package app.sdk.helpers

import android.util.Log

/** Verbose log line of the task SDK; the message is built only when verbose logging is on. */
inline fun verbose(message: () -> String) {
    if (Log.isLoggable("TaskSdk", Log.VERBOSE)) Log.v("TaskSdk", message())
}

/** Debug log line of the task SDK; the message is built only when debug logging is on. */
inline fun debug(message: () -> String) {
    if (Log.isLoggable("TaskSdk", Log.DEBUG)) Log.d("TaskSdk", message())
}
