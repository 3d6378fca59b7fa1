/*
 * Chooses which SpeedTestListenerContract Koin hands out. Each lookup reads ConnectionSettings
 * from the scope: if isNewFlowEnabled is true it builds a SpeedTestPresenter, otherwise a
 * SpeedTestController.
 */
package app.di.definitions

import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import app.speedtest.SpeedTestController
import app.speedtest.SpeedTestListenerContract
import app.speedtest.SpeedTestPresenter
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ControllerFactory : (Scope, DefinitionParameters) -> SpeedTestListenerContract {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SpeedTestListenerContract {
        val settings = p1.get<ConnectionSettings>()
        return if (settings.isNewFlowEnabled) {
            // Each p1.get() takes its type from the constructor parameter in that position.
            SpeedTestPresenter(
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get(),
                p1.get()
            )
        } else {
            SpeedTestController(
                p1.get()
            )
        }
    }
}
