/*
 * Supplies the definition that ModuleHolder binds as the app's PermissionChecker singleton, built
 * as a NetworkMonitor.
 */
package app.di.modules

import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.NetworkMonitor
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * The DeviceSdkInfo it receives is the shared singleton from DefaultCounterFactory.
 */
object NetworkHelperFactory {

    /**
     * Builds a NetworkMonitor from androidContext() and the resolved DeviceSdkInfo.
     */
    val instance: Scope.(DefinitionParameters) -> NetworkMonitor = {
        NetworkMonitor(
            androidContext(),
            get<DeviceSdkInfo>()
        )
    }

}
