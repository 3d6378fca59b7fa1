/*
 * Supplies the no-argument DeviceSdkInfo definition whose singleton is later passed into
 * NetworkHelperFactory's NetworkMonitor.
 */
package app.di.modules

import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DefaultCounterFactory {

    val instance: Scope.(DefinitionParameters) -> DeviceSdkInfo = {
       DeviceSdkInfo()
    }

}
