/*
 * Creates an empty SpeedTestTaskState. As a Koin single, its mutable speedTestState and result are
 * shared by every consumer.
 */
package app.di.definitions

import app.speedtest.state.SpeedTestTaskState
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TaskInfoFactory : (Scope, DefinitionParameters) -> SpeedTestTaskState {
    override fun invoke(p1: Scope, p2: DefinitionParameters): SpeedTestTaskState {
        return SpeedTestTaskState()
    }
}
