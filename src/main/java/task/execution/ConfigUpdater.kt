package task.execution

import sdk.core.lib.task.repository.ConfigRepository
import repository.sql.DateTimeRepository

/**
 * Base for components that load, apply and refresh the task config; subclasses decide validity and
 * what applying a config schedules.
 */
abstract class ConfigUpdater(
    val configRepository: ConfigRepository,
    val dateTimeRepository: DateTimeRepository
) {
    abstract fun isConfigValid(): Boolean
    abstract fun applyConfig(configJson: String, force: Boolean, hasInternet: Boolean)
    abstract fun refresh(hasInternet: Boolean = true)
    /** Loads the stored config, or the bundled one when none is stored (forced: in any case), scheduling nothing. */
    fun update(force: Boolean) {
        if (force) configRepository.clearConfig()
        refresh(false)
    }
    interface Listener
}
