package app.coverage

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.coverage.map.ui.CoverageMapFragment
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import meteor.test.and.grade.internet.connection.speed.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.server.CoverageServer

// The coverage tab in a plain activity on the app's own Application (its Koin graph); tiles and
// operators come from the coverage stand-in server.
@RunWith(RobolectricTestRunner::class)
class CoverageTabTest {

    class Host : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = 1 })
            supportFragmentManager.beginTransaction().add(1, CoverageMapFragment()).commitNow()
        }
    }

    private val server = CoverageServer()
    private lateinit var fragment: CoverageMapFragment
    private lateinit var map: GoogleMap

    @Before
    fun setUp() {
        System.setProperty("coverage.host", server.url())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setDefaultsAsync(mapOf<String, Any>("coverage_tab_coverage_default_zoom" to 12,
            "coverage_tab_coverage_min_zoom" to 4, "coverage_tab_coverage_max_zoom" to 15))
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        fragment = host.supportFragmentManager.findFragmentById(1) as CoverageMapFragment
        (fragment.childFragmentManager.findFragmentById(R.id.coverageMap) as SupportMapFragment).getMapAsync { map = it }
        idle()
        // The first camera move asks the stand-in for the operators of the visible area.
        waitFor { fragment.coverageMapViewModel.networks.size == 3 }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            idle()
        }
    }

    private fun openFilterDialog(): AlertDialog {
        fragment.requireView().findViewById<RelativeLayout>(R.id.operatorContainer).performClick()
        idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun tilesComeFromTheStandInForTheChosenFilters() {
        assertEquals(15f, map.maxZoomLevel)
        val provider = fragment.tileOverlay!!.tileProvider
        val allNetworks = provider.getTile(3, 5, 7)
        val query = server.tileQueries.last()
        assertTrue(query, query.contains("netwkID=all") && query.contains("netwkType[]=2G&netwkType[]=3G&netwkType[]=4G"))
        assertTrue(query, query.contains("zoom=7&x=3&y=5") && query.contains("device_id=" + GlobalContext.get().get<DeviceInfo>().deviceId))
        assertTrue(allNetworks.data.isNotEmpty())

        // Choosing an operator in the dialog refreshes the overlay and changes the next request.
        val dialog = openFilterDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.networkRadioGroup)!!
        (group.getChildAt(2) as RadioButton).performClick()
        idle()
        assertEquals(1, fragment.tileOverlay!!.cacheClears)
        val operator = provider.getTile(3, 5, 7)
        assertTrue(server.tileQueries.last().contains("netwkID=2"))
        assertNotEquals(allNetworks.data.toList(), operator.data.toList())
    }

    @Test
    fun operatorDialogListsTheStandInOperatorsAndKeepsOneNetworkType() {
        val dialog = openFilterDialog()
        val group = dialog.findViewById<RadioGroup>(R.id.networkRadioGroup)!!
        assertEquals(listOf("All", "North Mobile", "South Telecom"),
            (0 until group.childCount).map { (group.getChildAt(it) as RadioButton).text.toString() })

        val box4g = dialog.findViewById<CheckBox>(R.id.checkBox4g)!!
        val box2g = dialog.findViewById<CheckBox>(R.id.checkBox2g)!!
        box4g.performClick()
        idle()
        assertTrue(fragment.tileOverlay!!.tileProvider.let { it.getTile(0, 0, 4); server.tileQueries.last() }
            .let { !it.contains("4G") && it.contains("netwkType[]=2G") })
        box2g.performClick()
        idle()
        assertTrue(box2g.isChecked)
        assertEquals(fragment.getString(R.string.coverage_map_unselected_network_type_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun locateMeMovesTheCameraToTheDevice() {
        fragment.requireView().findViewById<android.view.View>(R.id.locateMeButton).performClick()
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 45.5; longitude = 9.25; time = System.currentTimeMillis()
        })
        waitFor { map.cameraPosition.target.latitude == 45.5 }
        assertEquals(9.25, map.cameraPosition.target.longitude, 1e-9)
    }

    @Test
    fun leavingTheTabEndsTheLocationUpdatesItStarted() {
        fragment.requireView().findViewById<android.view.View>(R.id.locateMeButton).performClick()
        idle()
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isNotEmpty())
        fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
    }

    @Test
    fun backgroundLocationExplainerAsksForTheBackgroundPermission() {
        fragment.requireView().findViewById<android.view.View>(R.id.learnHowButton).performClick()
        idle()
        val explainer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(explainer.isShowing)
        explainer.findViewById<android.view.View>(R.id.iAmInButton)!!.performClick()
        idle()
        assertTrue(!explainer.isShowing)
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            shadowOf(fragment.requireActivity()).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun citySearchMovesTheCamera() {
        fragment.requireView().findViewById<android.view.View>(R.id.locationSearchButton).performClick()
        val search = fragment.requireView().findViewById<AutoCompleteTextView>(R.id.searchTextView)
        val list = ListView(fragment.requireContext()).apply { adapter = search.adapter }
        // The bundled cities load in the background; the search filters them by name.
        waitFor { (search.adapter as android.widget.Filterable).filter.filter("edinb"); search.adapter.count == 1 }
        search.onItemClickListener.onItemClick(list, null, 0, 0)
        idle()
        assertEquals(55.9533, map.cameraPosition.target.latitude, 1e-4)
        assertEquals(12f, map.cameraPosition.zoom)
    }
}
