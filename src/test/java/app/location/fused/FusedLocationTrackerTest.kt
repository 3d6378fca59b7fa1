package app.location.fused

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.di.modules.DefaultCounterFactory
import app.di.modules.NetworkHelperFactory
import app.di.modules.ProviderFactory
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.koin.java.KoinJavaComponent

// The LatencyTester the graph gives (ModuleHolder's definitions), over a location set on the device.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FusedLocationTrackerTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val locations = mutableListOf<Location?>()
    private val errors = mutableListOf<String?>()

    private fun tracker(): LatencyTester {
        startKoin {
            androidContext(app)
            modules(module {
                single<DeviceSdkInfo>(definition = DefaultCounterFactory.instance)
                single<PermissionChecker>(definition = NetworkHelperFactory.instance)
                factory<LatencyTester>(definition = ProviderFactory.instance)
            })
        }
        return KoinJavaComponent.get(LatencyTester::class.java).apply {
            setListener(object : LocationListener {
                override fun onLocation(location: Location?) { locations.add(location) }
                override fun onError(message: String?) { errors.add(message) }
            })
        }
    }

    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = 9.0; time = System.currentTimeMillis()
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun givesTheCachedLocationThenOneFreshFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val device = shadowOf(app.getSystemService(LocationManager::class.java))
        device.simulateLocation(fix(45.0))
        val tracker = tracker()

        tracker.startUpdates()
        shadowOf(Looper.getMainLooper()).idle()
        device.simulateLocation(fix(46.0))
        device.simulateLocation(fix(47.0))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(45.0, 46.0), locations.map { it!!.latitude })
        assertEquals(emptyList<String>(), errors)
    }

    @Test
    fun reportsAnErrorWithoutFineLocationPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        tracker().startUpdates()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<Location>(), locations)
        assertEquals(listOf("Fine location permission not granted.", "Fine location permission not granted."), errors)
    }
}
