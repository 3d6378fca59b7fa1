/*
 * Shows the user's saved speed-test results as markers on a Google Map, with summary statistics
 * above it and three filter buttons (all, best, worst). Creating the view wires up the filter
 * buttons and starts the statistics queries. getMapAsync later triggers onMapReady, which styles
 * the map, loads the results for the saved filter and starts location updates. Database reads run
 * as background tasks whose callbacks update text views or add markers through MapController.
 * Location permission is requested through EasyPermissions, and its results come back to
 * onPermissionsGranted and onPermissionsDenied, matched by request code 2402.
 */
package app.map

import android.location.Location
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.location.fused.LatencyTester
import app.location.fused.LocationListener
import app.network.format.ActivityNavigator
import app.model.MapFilterView
import app.model.SpeedTestResult
import app.performance.AppPerformance
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import meteor.test.and.grade.internet.connection.speed.maps.MapController
import meteor.test.and.grade.internet.connection.device.PermissionChecker
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.utils.Analytics
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import org.koin.java.KoinJavaComponent

/**
 * Acts as the map-ready callback, the location listener for the injected tracker and the
 * EasyPermissions result receiver, so all three flows land in this one object.
 */
class MapFragment : Fragment(), OnMapReadyCallback, LocationListener,
    EasyPermissions.PermissionCallbacks {

    lateinit var permissionChecker: PermissionChecker
    lateinit var locationTracker: LatencyTester

    lateinit var allResultsView: TextView
    lateinit var bestResultView: TextView
    lateinit var worstResultView: TextView
    lateinit var noPermissionLayout: View
    var mapSupportFragment: SupportMapFragment? = null
    var gpsSwitchedOnLayout: CardView? = null
    lateinit var mapController: MapController
    lateinit var rootView: View
    var shakeAnimation: Animation? = null
    /**
     * Only onPermissionsDenied writes this, setting it to false; nothing shown here reads it.
     */
    var locationPermissionGranted = true
    /**
     * Created when the fragment is constructed and bound to that thread's looper; it only delays
     * camera focusing by 300 ms after markers are added.
     */
    val handler = Handler()
    /**
     * Starts from the saved preference; onFilterSelected keeps this field and the stored
     * preference equal, which reloadResultsForFilter relies on.
     */
    var mapFilter = PreferencesManager.getInstance().getMapFilter()

    fun onLocationFabClicked() {
        checkLocationPermission()
    }

    /**
     * Called with the full button list and the tapped index. Tapping the filter that is already
     * active does nothing, so the map is not reloaded.
     */
    fun onFilterSelected(buttons: List<MapFilterView>, index: Int) {
        val newFilter = buttons[index].filter
        if (mapFilter != newFilter) {
            mapFilter = newFilter

            // this@MapFragment: inside apply, a bare mapFilter is PreferencesManager's stored one
            PreferencesManager.getInstance().apply {
                getPreferences().edit()
                    .putInt("pref_map_filter", this@MapFragment.mapFilter.value)
                    .apply()
            }

            // Every button is first reset to the unselected look, then the one matching the new
            // filter is selected again, which also reloads the map and logs the analytics event
            // once.
            for (j in buttons.indices) {
                val b = buttons[j]
                b.view.setBackgroundResource(R.drawable.button_white_toggle_normal)
                // -1 is the ARGB int for opaque white.
                b.view.setTextColor(-1)

                if (mapFilter == b.filter) {
                    selectFilterButton(b)

                    Analytics.trackEvent(
                        "map_and_stats_fragment",
                        "filter_map",
                        mapFilter.name
                    )
                }
            }
        }
    }

    /**
     * A marker is added only when the result is non-null and AppPerformance returns a non-null
     * evaluation against the test service's overall requirements; ensureLoaded runs first so those
     * requirements are available.
     */
    fun showResultOnMap(comparisonResult: SpeedTestResult?, alpha: Float) {
        if (comparisonResult != null) {
            val app = Application.getTestService()
            app.ensureLoaded()

            val evaluatedPerformance = AppPerformance.evaluateRequirements(
                app.overallRequirements,
                comparisonResult
            )

            if (evaluatedPerformance != null) {
                mapController!!.addResultMarker(comparisonResult, alpha)
            }
        }
    }

    /**
     * The alpha passed for each marker counts down from size - 1 to 0; for 3 results the markers
     * get 2, 1 and 0 in list order.
     */
    fun showResults(results: List<SpeedTestResult>) {
        var count = results.size.toFloat()
        var result: SpeedTestResult? = null
        for (comparisonResult in results) {
            if (result == null) {
                result = comparisonResult
            }

            count -= 1.0f
            comparisonResult.name = comparisonResult.name

            showResultOnMap(comparisonResult, count)
        }

        // After all markers are added, the camera focuses on the first result in the list, 300 ms
        // later on the handler's looper.
        if (result != null) {
            val finalResult = result
            handler.postDelayed({
                if (finalResult != null) {
                    mapController!!.focusOnResult(finalResult)
                }
            }, 300)
        }
    }

    fun showResult(result: SpeedTestResult) {
        showResultOnMap(result, 0f)
        handler.postDelayed({
            mapController!!.focusOnResult(result)
        }, 300)
    }

    /**
     * Re-runs the statistics queries and reloads markers for the stored filter.
     */
    fun refresh() {
        loadTopStats(rootView)
        reloadResultsForFilter()
    }

    /**
     * Reads the filter from preferences rather than the field; the two only differ if the
     * preference is changed outside this fragment.
     */
    fun reloadResultsForFilter() {
        loadResults(PreferencesManager.getInstance().getMapFilter())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_map, container, false)

        allResultsView = rootView.findViewById(R.id.tvAllResults)
        bestResultView = rootView.findViewById(R.id.tvBestResult)
        worstResultView = rootView.findViewById(R.id.tvWorstResult)

        permissionChecker = KoinJavaComponent.get(PermissionChecker::class.java)
        locationTracker = KoinJavaComponent.get(LatencyTester::class.java)
        // Fixes from the tracker arrive in onLocation; updates start only in onMapReady or
        // checkLocationPermission.
        locationTracker.setListener(this)

        mapController = MapController(requireContext())

        // The cast throws if the R.id.map child is missing or is not a SupportMapFragment;
        // getMapAsync eventually calls onMapReady.
        mapSupportFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapSupportFragment!!.getMapAsync(this)

        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_shake)

        val mapFilterViewList = ArrayList<MapFilterView>(3)
        mapFilterViewList.add(MapFilterView(allResultsView, PreferencesManager.MapFilter.ALL))
        mapFilterViewList.add(MapFilterView(bestResultView, PreferencesManager.MapFilter.BEST))
        mapFilterViewList.add(MapFilterView(worstResultView, PreferencesManager.MapFilter.WORST))

        // Each button gets a listener holding its index into this list. The button matching the
        // saved filter is highlighted, and selectFilterButton also starts a results load before
        // the map may be ready.
        for (i in mapFilterViewList.indices) {
            val listItem = mapFilterViewList[i]

            listItem.view.setClickable(true)
            listItem.view.setOnClickListener(
                ResultItemClickListener(
                    this,
                    mapFilterViewList,
                    i
                )
            )

            if (mapFilter == listItem.filter) {
                selectFilterButton(listItem)
            }
        }

        gpsSwitchedOnLayout = rootView.findViewById(R.id.layoutGpsSwitchedOn)

        noPermissionLayout = rootView.findViewById(R.id.layoutNoPermission)

        val noPermissionMessage: TextView = noPermissionLayout.findViewById(R.id.messageNoPermission)
        noPermissionMessage.text = resources.getText(R.string.message_no_permission)

        val permissionSettings = noPermissionLayout.findViewById<View>(R.id.btSettingsPermissionMapFragment)
        permissionSettings.setOnClickListener(ActivityCallClickListener(this))

        val fabBtnLocation = rootView.findViewById<FloatingActionButton>(R.id.fabLocation)
        fabBtnLocation.setOnClickListener { onLocationFabClicked() }

        loadTopStats(rootView)
        // The hosting context must implement FragmentHost, otherwise this cast throws.
        val fragmentHost = context as FragmentHost
        fragmentHost.onFragmentCreated(this)

        return rootView
    }

    /**
     * Empties MapController's marker collection and the map itself. Before onMapReady, googleMap
     * is null, so only the markers are cleared. A RemoteException is rethrown wrapped in the Maps
     * SDK's unchecked RuntimeRemoteException.
     */
    fun clearMap() {
        val controller = mapController!!
        val map = controller.markers
        map?.clear()
        val cluster = controller.googleMap
        if (cluster != null) {
            try {
                cluster.clear()
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
        }
    }

    /**
     * With permission, this hides the no-permission card, then either starts location updates or
     * reveals (or shakes) the GPS-off card. Without permission, it asks for coarse and fine
     * location through EasyPermissions.
     */
    fun checkLocationPermission() {
        if (permissionChecker.hasLocationPermission()) {
            noPermissionLayout.visibility = View.GONE

            if (ActivityNavigator.isLocationEnabled(requireContext())) {
                locationTracker.startUpdates()
            } else {
                toggleViewVisibility(gpsSwitchedOnLayout!!)
            }
        } else {
            val perm = arrayOf(
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.ACCESS_FINE_LOCATION"
            )
            val helper = PermissionHelper.newInstance(this)
            val rationaleLabel = helper.context
                .getString(R.string.missing_location_permissions_rationale_label)
            // Falls back to the library's own rationale text when the app string comes back null.
            val rationale = if (rationaleLabel == null) helper.context.getString(pub.devrel.easypermissions.R.string.rationale_ask) else rationaleLabel
            val positiveText = helper.context.getString(android.R.string.ok)
            val negativeText = helper.context.getString(android.R.string.cancel)
            // Request code 2402 is what onPermissionsGranted and onPermissionsDenied check before
            // acting.
            EasyPermissions.requestPermissions(
                PermissionRequest.Builder(this, 2402, *perm)
                    .setRationale(rationale)
                    .setPositiveButtonText(positiveText)
                    .setNegativeButtonText(negativeText)
                    .setTheme(R.style.AlertDialogCustom)
                    .build()
            )
        }
    }

    /**
     * Location updates are stopped before teardown. The map fragment is destroyed and cleared only
     * when onCreateView got far enough to set mapController.
     */
    override fun onDestroy() {
        locationTracker.stopUpdates()

        if (::mapController.isInitialized) {
            mapSupportFragment!!.onDestroy()
            clearMap()
        }

        super.onDestroy()
    }

    /**
     * Besides styling the button, this reloads the map for the current mapFilter field, so every
     * selection triggers a fresh query.
     */
    fun selectFilterButton(button: MapFilterView) {
        button.view.setBackgroundResource(R.drawable.button_white_toggle_selected)
        button.view.setTextColor(resources.getColor(R.color.filter_selected_text_color))
        loadResults(mapFilter)
    }

    fun setStatText(rootView: View, id: Int, text: String) {
        val statTextView = rootView.findViewById(id) as TextView
        statTextView.text = text
    }

    /**
     * Three independent queries run on the shared thread pool, and each callback writes its own
     * text view, so they can finish in any order.
     */
    fun loadTopStats(rootView: View) {
        val historyDao =
            SpeedTestDatabase.getInstance(context).frontendDao()

        val testCountCallback = LongResultCallback { result ->
            setStatText(
                rootView, R.id.tvTopStatsTestsValue,
                "" + result
            )
        }
        TestCountTask(historyDao, testCountCallback).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        )

        val placeCountCallback = LongValueCallback { value ->
            setStatText(
                rootView, R.id.tvTopStatsPlacesValue,
                "" + value
            )
        }
        PlaceCountTask(historyDao, placeCountCallback).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        )

        // The ratio is read as the cellular share; 0.25 shows "25%" for cellular and "75%" for
        // Wi-Fi.
        val ratioCallback = FloatValueCallback { ratio ->
            setStatText(
                rootView, R.id.tvTopStatsPercenteCellValue,
                "" + Math.round(ratio * 100.0f).toString() + "%"
            )
            setStatText(
                rootView, R.id.tvTopStatsPercenteWifiValue,
                "" + Math.round((1.0f - ratio) * 100.0f).toString() + "%"
            )
        }
        CellWifiRatioTask(historyDao, ratioCallback).executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR
        )
    }

    /**
     * Clears the map first, then starts the query for the given filter. Markers appear only when
     * its callback delivers data.
     */
    fun loadResults(filter: PreferencesManager.MapFilter) {
        val historyDao =
            SpeedTestDatabase.getInstance(context).frontendDao()

        clearMap()

        when (filter) {
            PreferencesManager.MapFilter.ALL -> {
                // The lower time bound is now minus the all-time timeframe length, passed as a
                // millisecond timestamp.
                val sinceTime =
                    System.currentTimeMillis() - TimeUtils.Timeframe.ALL_TIME.lengthMillis

                val resultsCallback = ResultsCallback { results ->
                    if (results != null && results.isNotEmpty()) {
                        showResults(results)
                    }
                }

                TimeframeTask(
                    historyDao,
                    resultsCallback,
                    sinceTime
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
            // BEST and WORST each fetch one result through BestWorstTask, differing only in
            // ResultOrder, and show it with alpha 0.
            PreferencesManager.MapFilter.BEST -> {
                val callback = PerformanceCallback { result ->
                    if (result != null) {
                        showResult(result)
                    }
                }

                BestWorstTask(historyDao, callback, ResultOrder.BEST).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
            }
            PreferencesManager.MapFilter.WORST -> {
                val callback = PerformanceCallback { result ->
                    if (result != null) {
                        showResult(result)
                    }
                }

                BestWorstTask(historyDao, callback, ResultOrder.WORST).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR
                )
            }
        }
    }

    /**
     * The first call makes a hidden card visible, and later calls on an already visible card play
     * the shake animation instead.
     */
    fun toggleViewVisibility(layout: View) {
        if (layout.visibility == View.VISIBLE) {
            layout.startAnimation(shakeAnimation)
        } else {
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * Null fixes and fixes arriving before the map is ready are ignored.
     */
    override fun onLocation(location: Location?) {
        if (location != null) {
            val controller = mapController!!
            val latLng = LatLng(location.latitude, location.longitude)
            val map = controller.googleMap
            if (map != null) {
                val zoom = try {
                    map.maxZoomLevel
                } catch (e: RemoteException) {
                    throw RuntimeRemoteException(e)
                }
                // Move the camera to the current location at zoom level 12
                if (!(12.0f > zoom)) {
                    controller.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f))
                }
            }
        }
    }

    /**
     * Tracker errors are ignored and no message is shown.
     */
    override fun onError(message: String?) {
    }

    /**
     * Forwards pause and resume to the SupportMapFragment when one was found.
     */
    override fun onPause() {
        if (mapSupportFragment != null) {
            mapSupportFragment!!.onPause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        if (mapSupportFragment != null) {
            mapSupportFragment!!.onResume()
        }

        // Resuming only refreshes the card states and does not restart location updates.
        if (permissionChecker.hasLocationPermission()) {
            noPermissionLayout.visibility = View.GONE

            if (!ActivityNavigator.isLocationEnabled(requireContext())) {
                toggleViewVisibility(gpsSwitchedOnLayout!!)
            } else {
                gpsSwitchedOnLayout!!.visibility = View.GONE
            }
        }
    }

    /**
     * Only acts on this fragment's request code.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        list: MutableList<String>
    ) {
        if (requestCode == 2402) {
            locationPermissionGranted = false

            // The real permission state is checked again because EasyPermissions reports a denial
            // even when only one of the two requested permissions was refused.
            if (!permissionChecker.hasLocationPermission()) {
                toggleViewVisibility(noPermissionLayout)
            } else {
                noPermissionLayout.visibility = View.GONE

                if (!ActivityNavigator.isLocationEnabled(requireContext())) {
                    toggleViewVisibility(gpsSwitchedOnLayout!!)
                } else {
                    gpsSwitchedOnLayout!!.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Runs the whole check again, which now takes the granted branch and starts updates or shows
     * the GPS card.
     */
    override fun onPermissionsGranted(
        requestCode: Int,
        list: MutableList<String>
    ) {
        if (requestCode == 2402) {
            checkLocationPermission()
        }
    }

    /**
     * This order matters: the map is handed to MapController before styling, then the camera moves
     * to the default location. Results load only after that, so clearMap and addResultMarker see a
     * live map.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapController!!.setMap(googleMap)
        mapController!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.map_style_json))
        val map = mapController!!.googleMap
        if (map != null) {
            // Start from the default location at zoom level 12
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(MapController.DEFAULT_LOCATION, 12.0f)
            try {
                map.moveCamera(cameraUpdate)
            } catch (e: RemoteException) {
                throw RuntimeRemoteException(e)
            }
        }
        reloadResultsForFilter()
        // Updates start here without a permission check; checkLocationPermission is the path that
        // requests permission.
        locationTracker.startUpdates()
    }

    /**
     * Passes the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        EasyPermissions.onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults, this
        )
    }
}
