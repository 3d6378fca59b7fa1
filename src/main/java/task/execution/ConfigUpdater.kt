package task.execution

import app.components.SdkComponents.ConfigRepository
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
    interface Listener
}
