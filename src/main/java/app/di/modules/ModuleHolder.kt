package app.di.modules

import android.app.ActivityManager
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import meteor.test.and.grade.internet.connection.speed.AppComponents
import app.location.fused.LatencyTester
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import app.performance.PerformanceConfig
import app.sdk.control.SdkController
import meteor.test.and.grade.internet.connection.speed.settings.ConnectionSettings
import n.b.a.d.w.z
import com.squareup.moshi.Moshi
import org.koin.core.definition.Kind
import okhttp3.OkHttpClient
import unnamed.SdkVersion

object ModuleHolder {

    /**
     * Registers every definition; a type resolved by a factory above must have a matching entry
     * here or resolution fails at runtime.
     */
    val module = s.b.c.j.b.c {

        z.a(d, s.b.c.f.a_2(a, DeviceSdkInfo::class, null, DefaultCounterFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        z.a(d, s.b.c.f.a_2(a, PreferencesManager::class, null, PreferencesFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        // PermissionChecker is bound to the NetworkMonitor factory, so requests for
        // PermissionChecker receive a NetworkMonitor.
        z.a(d, s.b.c.f.a_2(a, PermissionChecker::class, null, NetworkHelperFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        // Kind.Factory, unlike the rest, so every LatencyTester lookup builds a new
        // FusedLocationTracker.
        z.a(d, s.b.c.f.a_2(a, LatencyTester::class, null, ProviderFactory.instance,
            Kind.Factory, emptyList(), a(false, false)))
        z.a(d, s.b.c.f.a_2(a, PerformanceConfig::class, null, StorageFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        z.a(d, s.b.c.f.a_2(a, ConnectionSettings::class, null, SettingsRepositoryFactory.instance,
            Kind.Single, emptyList(), a(false, false)))

        z.a(d, s.b.c.f.a_2(a, ActivityManager::class, null, ActivityManagerFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        // Two SdkController singletons coexist only because their qualifiers differ; lookups
        // without a qualifier match neither.
        z.a(d, s.b.c.f.a_2(a, SdkController::class, s.b.c.k.b("OLD_SDK"), SdkVersion.OLD,
            Kind.Single, emptyList(), a(false, false)))
        z.a(d, s.b.c.f.a_2(a, SdkController::class, s.b.c.k.b("NEW_SDK"), SdkVersion.NEW,
            Kind.Single, emptyList(), a(false, false)))

        // Depends on both qualified SdkController entries, ActivityManager, PreferencesManager and
        // ConnectionSettings being registered.
        z.a(d, s.b.c.f.a_2(a, AppComponents::class, null, MainComponentFactory.instance,
            Kind.Single, emptyList(), a(false, false)))

        z.a(d, s.b.c.f.a_2(a, Moshi::class, null, DefaultOptionsFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
        z.a(d, s.b.c.f.a_2(a, OkHttpClient::class, null, HttpClientFactory.instance,
            Kind.Single, emptyList(), a(false, false)))
    }

}
