package app.di.definitions

import app.config.ConnectionSettings
import app.speedtest.SpeedTestController
import app.speedtest.SpeedTestListenerContract
import app.speedtest.SpeedTestPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ControllerFactory : (Scope, DefinitionParameters) -> SpeedTestListenerContract {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SpeedTestListenerContract {
        // Resolved on every injection, so a changed flag takes effect the next time the contract
        // is requested.
        val settings = p1.get<ConnectionSettings>()
        // Picks the implementation by flag; all presenter dependencies must be registered even
        // when the flag is off.
        return if (settings.isNewFlowEnabled) {
            SpeedTestPresenter(
                reportRepository = p1.get(),
                tasksRepository = p1.get(),
                taskInfoStore = p1.get(),
                resultStore = p1.get(),
                taskState = p1.get()
            )
        } else {
            SpeedTestController(
                sdkPrefs = p1.get()
            )
        }
    }
}
