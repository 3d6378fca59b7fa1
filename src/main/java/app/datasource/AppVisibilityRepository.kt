package app.datasource

/** Whether the host app is in the foreground; isStarted/isStopped tell the last change. */
class AppVisibilityRepository {
    interface AppVisibilityListener {
        fun onAppBackground()
        fun onAppForeground()
    }

    private val listeners = mutableSetOf<AppVisibilityListener>()
    var isForeground = false
        private set
    var isStarted = false
        private set
    var isStopped = false
        private set

    @Synchronized
    fun synchronizedRegister(listener: AppVisibilityListener) {
        listeners += listener
    }

    @Synchronized
    fun synchronizedUnregister(listener: AppVisibilityListener) {
        listeners -= listener
    }

    @Synchronized
    fun setForeground(foreground: Boolean) {
        isStarted = foreground && !isForeground
        isStopped = !foreground && isForeground
        isForeground = foreground
        listeners.toList().forEach { if (foreground) it.onAppForeground() else it.onAppBackground() }
    }
}
