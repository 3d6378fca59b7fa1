/*
 * Declares one Koin module that binds each service type to a creation lambda, from this package or
 * from SdkVersion, all as singletons except LatencyTester. Lambdas resolve their dependencies
 * through get() when first requested, so the written order does not limit which binding may depend
 * on which.
 */
package app.di.modules

import android.app.ActivityManager
import app.SdkManager
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import search.ui.AppComponents
import app.location.fused.LatencyTester
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.performance.PerformanceConfig
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import unnamed.SdkVersion

object ModuleHolder {

    val module = module {

        // This single DeviceSdkInfo is the same instance that NetworkHelperFactory passes into
        // NetworkMonitor.
        single<DeviceSdkInfo>(definition = DefaultCounterFactory.instance)
        single<PreferencesManager>(definition = PreferencesFactory.instance)
        single<PermissionChecker>(definition = NetworkHelperFactory.instance)
        // A factory, unlike the rest, so every LatencyTester lookup builds a new
        // FusedLocationTracker.
        factory<LatencyTester>(definition = ProviderFactory.instance)
        single<PerformanceConfig>(definition = StorageFactory.instance)
        single<ConnectionSettings>(definition = SettingsRepositoryFactory.instance)

        single<ActivityManager>(definition = ActivityManagerFactory.instance)
        // Both SdkController bindings can coexist only because each carries a distinct qualifier,
        // so an unqualified get<SdkController>() matches neither of them.
        single<SdkController>(named("OLD_SDK"), definition = SdkVersion.SINGLE_DEFINITION)
        single<SdkController>(named("NEW_SDK"), definition = SdkVersion.FACTORY_DEFINITION)

        // Resolving AppComponents pulls in ActivityManager, PreferencesManager, ConnectionSettings
        // and both SdkController bindings above.
        single<AppComponents>(definition = MainComponentFactory.instance)
        // Asked for by AppModule's DeviceInfo.
        single { SdkManager(get()) }

        single<Moshi>(definition = DefaultOptionsFactory.instance)
        // Built once, so every consumer shares one connection pool, the same timeouts and the same
        // 10 MB cache directory.
        single<OkHttpClient>(definition = HttpClientFactory.instance)
    }

}
