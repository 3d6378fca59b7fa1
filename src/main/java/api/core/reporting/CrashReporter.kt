package api.core.reporting

/** Where the task SDK reports the failures it recovers from. */
interface CrashReporter {
    fun report(message: String)

    fun reportError(message: String, e: Throwable? = null) = report(if (e == null) message else "$message: $e")
}
