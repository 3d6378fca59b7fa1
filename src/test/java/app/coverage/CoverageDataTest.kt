package app.coverage

import android.os.Looper
import androidx.fragment.app.Fragment
import app.coverage.data.ContextHolder
import app.coverage.data.TileServiceClient
import app.coveragemap.presentation.CoverageMapViewModel
import app.di.tiles.TileRepository
import app.di.tiles.TileUrlHolder
import app.location.fused.LatencyTester
import app.location.fused.LocationListener
import com.squareup.moshi.Moshi
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.CoverageServer

// The coverage data layer against the coverage stand-in server: tile requests built from the filter,
// the operators of the visible area.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CoverageDataTest {

    private val server = CoverageServer().also { System.setProperty("coverage.host", it.url()) }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun tileRequestFollowsTheFilter() {
        val tiles = TileRepository(TileBitmapDecoder(TileUrlHolder(TileUrlFactory(DeviceInfo("7", "device-1", "Pixel", 35)))))
        val all = tiles.getTile(3, 5, 7)
        assertEquals("client=android&version_code=7&device_id=device-1&device_type=Pixel&api_level=35&netwkID=all"
            + "&zoom=7&x=3&y=5&netwkType[]=2G&netwkType[]=3G&netwkType[]=4G", server.tileQueries.last())

        tiles.filterSettings = CoverageMapFilterSettings(false, true, false, 2)
        val operator4g = tiles.getTile(3, 5, 7)
        assertTrue(server.tileQueries.last(), server.tileQueries.last().endsWith("netwkID=2&zoom=7&x=3&y=5&netwkType[]=4G"))
        assertTrue(all.data.isNotEmpty())
        assertNotEquals(all.data.toList(), operator4g.data.toList())

        // the colour-blind scale's spaces and percent signs reach the server intact
        tiles.filterSettings = CoverageMapFilterSettings(false, true, true, 2)
        assertTrue(tiles.getTile(3, 5, 7).data.isNotEmpty())
        assertTrue(server.tileQueries.last(), server.tileQueries.last().contains("cmap=linear(b35806 22.5%,542788 45%)"))
    }

    @Test
    fun operatorsOfTheAreaComeFromTheStandInAndKeepAllNetworks() {
        val context = RuntimeEnvironment.getApplication()
        val viewModel = CoverageMapViewModel(NoPermissions, NoLocations, ContextHolder(context), NetworkTypeLabelMapper(),
            NetworkTypeCodesMapper(), TileServiceClient(OkHttpClient(), Moshi.Builder().build()))
        viewModel.filterSettings.is2g3gSelected = false
        viewModel.updateNetworks(NetworkQueryParams(52.0, 1.0, 51.0, -1.0, 9f, emptyList(), emptyList()))
        val end = System.currentTimeMillis() + 5000
        while (viewModel.networks.size < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf(0, 1, 2), viewModel.networks.map { it.networkId })
        assertEquals("southtel", viewModel.networks[2].twitterHandle)
        assertEquals("maxLat=52.0&maxLng=1.0&minLat=51.0&minLng=-1.0&zoom=9.0&netwkType%5B%5D=4", server.networkQueries.last())
    }

    private object NoPermissions : PermissionChecker {
        override fun hasFineLocationPermission() = false
        override fun hasLocationPermission() = false
        override fun hasBackgroundPermission() = false
        override fun hasPermissions(vararg permissions: String) = false
        override fun hasPermissionsFor(fragment: Fragment, vararg permissions: String) = false
    }

    private object NoLocations : LatencyTester {
        override fun setListener(listener: LocationListener?) {}
        override fun startUpdates() {}
        override fun stopUpdates() {}
        override fun fetchLastLocation() {}
    }
}
