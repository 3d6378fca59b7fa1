/*
 * Creates the FusedLocationTracker that ModuleHolder hands out as a LatencyTester. Every call
 * builds a new FusedLocationProviderClient, while the PermissionChecker it receives resolves to
 * the one shared NetworkMonitor.
 */
package app.di.modules

import meteor.test.and.grade.internet.connection.device.PermissionChecker
import app.location.fused.FusedLocationTracker
import com.google.android.gms.location.FusedLocationProviderClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ProviderFactory {

    /**
     * Builds a FusedLocationTracker from a FusedLocationProviderClient on androidContext(), plus the resolved
     * PermissionChecker.
     */
    val instance: Scope.(DefinitionParameters) -> FusedLocationTracker = {
        FusedLocationTracker(
            FusedLocationProviderClient(androidContext()),
            get<PermissionChecker>()
        )
    }

}
