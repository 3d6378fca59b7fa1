package app.di.modules

import app.performance.PerformanceConfig
import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StorageFactory {

    /**
     * Builds a PerformanceConfig from androidApplication() with no other inputs.
     */
    val instance: Scope.(DefinitionParameters) -> PerformanceConfig = {
        PerformanceConfig(androidApplication())
    }

}
