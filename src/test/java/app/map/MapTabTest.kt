package app.map

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.model.SpeedTestResult
import com.google.android.gms.maps.model.LatLng
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Executors

// The map tab hosted in a plain activity, on the app's own Application and its Koin graph.
@RunWith(RobolectricTestRunner::class)
class MapTabTest {

    class Host : AppCompatActivity(), FragmentHost {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = 1 })
            supportFragmentManager.beginTransaction().add(1, MapFragment()).commitNow()
        }

        override fun onFragmentCreated(fragment: Fragment?) {}
    }

    private val app get() = Application.getInstance()

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.close()
        SpeedTestDatabase.instance = null
        app.deleteDatabase("speed_frontend")
        stopKoin()
    }

    private fun store(lat: Double, lon: Double, connectionType: Int, download: Long) {
        val result = SpeedTestResult().apply {
            name = "test"; time = System.currentTimeMillis(); latitude = lat; longitude = lon
            this.connectionType = connectionType; downloadSpeed = download; uploadSpeed = 1000; latency = 50
        }
        val dao = SpeedTestDatabase.getInstance(app).frontendDao()
        Executors.newSingleThreadExecutor().submit { dao.insert(result) }.get()
    }

    /** Runs the main looper until the condition holds: the tab's tasks run on background threads. */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    private fun open(): MapFragment {
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(1) as MapFragment
    }

    private fun text(fragment: MapFragment, id: Int) = fragment.rootView.findViewById<TextView>(id).text.toString()

    @Test
    fun showsAMarkerPerResultAndStatsAndFilters() {
        store(52.0, 4.0, 0, 20000)
        store(52.0, 4.0, 1, 90000)
        store(48.0, 2.0, 1, 5000)
        val fragment = open()
        val map = { fragment.mapController.googleMap }
        await { map() != null && map()!!.markers.size == 3 && text(fragment, R.id.tvTopStatsPercenteWifiValue) != "" }

        assertEquals(3, map()!!.markers.size)
        assertEquals("3", text(fragment, R.id.tvTopStatsTestsValue))
        assertEquals("2", text(fragment, R.id.tvTopStatsPlacesValue))
        assertEquals("33%", text(fragment, R.id.tvTopStatsPercenteCellValue))
        assertEquals("67%", text(fragment, R.id.tvTopStatsPercenteWifiValue))

        fragment.worstResultView.performClick()
        await { map()!!.markers.size == 1 }
        assertEquals(LatLng(48.0, 2.0), map()!!.markers[0].position)
        assertEquals(2, app.getSharedPreferences("preferences", 0).getInt("pref_map_filter", -1))
    }

    @Test
    fun locateMeMovesTheCameraToTheDeviceLocation() {
        val fragment = open()
        await { fragment.mapController.googleMap != null }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.5; longitude = 9.25; time = System.currentTimeMillis()
        })

        fragment.rootView.findViewById<View>(R.id.fabLocation).performClick()
        await { fragment.mapController.googleMap.cameraPosition.target == LatLng(45.5, 9.25) }

        assertEquals(LatLng(45.5, 9.25), fragment.mapController.googleMap.cameraPosition.target)
        assertEquals(12.0f, fragment.mapController.googleMap.cameraPosition.zoom)
    }

    @Test
    fun withoutPermissionTheNoPermissionCardShows() {
        val fragment = open()
        fragment.rootView.findViewById<View>(R.id.fabLocation).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, fragment.noPermissionLayout.visibility)

        // The user denies the request
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        fragment.onRequestPermissionsResult(2402, perms, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))

        assertEquals(View.VISIBLE, fragment.noPermissionLayout.visibility)
    }
}
