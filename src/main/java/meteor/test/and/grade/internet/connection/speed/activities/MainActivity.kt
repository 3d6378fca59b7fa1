/*
 * Hosts a four-tab pager (speed test, map, coverage, history), a navigation drawer, a queue of
 * guide dialogs and a connectivity receiver. Each fragment reports itself through
 * onFragmentCreated, and the activity then routes events between them: a finished test reloads
 * history and the map, and a deleted result drops its map marker. Selecting a tab runs that tab's
 * setup and may queue guide dialogs, depending on preference flags. A finished test posts
 * resetTestTask on the handler, and a new test start removes it. onResume registers the receiver
 * and attaches the dialog queue to this activity, and onPause undoes both.
 */
package meteor.test.and.grade.internet.connection.speed.activities

import android.Manifest
import app.main.listeners.*
import android.annotation.SuppressLint
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.RuntimeRemoteException
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.device.DeviceSdkInfo
import meteor.test.and.grade.internet.connection.speed.R
import app.history.adapters.SpeedtestPagerAdapter
import meteor.test.and.grade.internet.connection.speed.customviews.CustomViewPager
import app.database.HistoryDao
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import app.di.tiles.TileRepository
import app.coverage.map.ui.CoverageMapFragment
import app.ui.tabs.ScreenPage
import app.map.HistoryFragment
import app.map.MapFragment
import app.map.SpeedTestFragment
import app.network.format.ActivityNavigator
import meteor.test.and.grade.internet.connection.speed.interfaces.ConnectivityListener
import meteor.test.and.grade.internet.connection.speed.interfaces.DialogCallbacks
import meteor.test.and.grade.internet.connection.speed.interfaces.DialogContent
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentCallbacks
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import meteor.test.and.grade.internet.connection.speed.interfaces.MainActivityCallbacks
import meteor.test.and.grade.internet.connection.speed.interfaces.ResultCallbacks
import meteor.test.and.grade.internet.connection.speed.interfaces.ResultFormatter
import meteor.test.and.grade.internet.connection.speed.interfaces.SpeedtestCallbacks
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import meteor.test.and.grade.internet.connection.speed.maps.MapController
import app.model.SpeedTestResult
import app.monster.dialog.GradingDialogQueue
import app.monster.dialog.MonsterDialog
import app.monster.dialog.RatingView
import app.connectivity.ConnectivityReceiver
import meteor.test.and.grade.internet.connection.speed.utils.Analytics
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements every callback interface the fragments and dialogs use, so all of them call back into
 * this one object.
 */
class MainActivity : BaseActivity(), MainActivityCallbacks, SpeedtestCallbacks, ResultCallbacks, DialogContent,
    FragmentHost, ResultFormatter, FragmentCallbacks, DialogCallbacks, ConnectivityListener {

    lateinit var drawerToggle: ActionBarDrawerToggle
    lateinit var toolbar: Toolbar

    lateinit var navigationView: NavigationView

    var pagerAdapter: SpeedtestPagerAdapter? = null
    var viewPager: CustomViewPager? = null
    lateinit var drawerLayout: DrawerLayout
    /**
     * Gates the toolbar menu button. When false, tapping it does not open the drawer.
     */
    var drawerEnabled = true

    @JvmField
    var ratingView: RatingView? = null
    @JvmField
    var busyFlag = AtomicBoolean(false)

    @JvmField
    var currentTab: Int = 0

    enum class PermissionState {
        PERMISSION_UNKNOWN, PERMISSION_GRANTED, PERMISSION_DENIED
    }

    /**
     * Of these values, only READY, STARTED and FINISHED are assigned in this class.
     */
    enum class SpeedtestStatus {
        READY, STARTED, FINISHED, RUNNING_PING, RUNNING_DOWNLOAD, RUNNING_UPLOAD
    }

    enum class ConnectionState {
        UNKNOWN, CONNECTED, DISCONNECTED
    }

    /**
     * Never changed in this class. It is read only when reporting the result of permission request
     * code 2.
     */
    var permissionState = PermissionState.PERMISSION_UNKNOWN
    @JvmField
    var speedtestStatus = SpeedtestStatus.READY
    var connectionState = ConnectionState.UNKNOWN

    /**
     * The first report is always stored. After that, the state changes only on a real flip. For
     * example, with CONNECTED stored, a report of true returns early and a report of false stores
     * DISCONNECTED.
     */
    override fun onConnectionChanged(isConnected: Boolean) {
        if (connectionState != ConnectionState.UNKNOWN) {
            if (!(isConnected && connectionState == ConnectionState.DISCONNECTED)) {
                if (!(!isConnected && connectionState == ConnectionState.CONNECTED)) {
                    return
                }
            }
        }
        connectionState =
            if (isConnected) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
    }

    /**
     * Each fragment reference stays null until that fragment calls onFragmentCreated, so callers
     * use safe calls or check for null first.
     */
    var historyFragment: HistoryFragment? = null
    var mapFragment: MapFragment? = null
    @JvmField
    var speedtestFragment: SpeedTestFragment? = null
    var coverageFragment: CoverageMapFragment? = null

    var rootLayout: ViewGroup? = null
    var connectivityReceiver: ConnectivityReceiver? = null

    var deviceSdkInfo: DeviceSdkInfo? = null

    /**
     * Restarts the speed test start flow only when the activity is resumed and the speed test tab
     * is showing. The !! relies on onSpeedtestFinished posting this task only when
     * speedtestFragment is set.
     */
    val resetTestTask = Runnable {
        if (resumed && currentTab == 0) {
            speedtestFragment!!.runStartFlow()
        }
    }
    @JvmField
    val handler = Handler()

    lateinit var tabLayout: TabLayout

    /**
     * The database row is deleted through the history fragment's context, so the deletion runs
     * only once that fragment has registered. The map part is independent of it.
     */
    override fun onResultDeleted(result: SpeedTestResult?) {
        historyFragment?.let {
            SpeedTestDatabase.getInstance(it.context).frontendDao().delete(result)
            it.loadHistory()
        }
        if (mapFragment != null) {
            // Markers are keyed by result id. Removing the marker from the map and from this map
            // keeps the two in step. A RemoteException is rethrown unchecked as
            // RuntimeRemoteException.
            val mapController = mapFragment!!.mapController
            if (result != null) {
                val marker = mapController.markers[result.id]
                if (marker != null) {
                    try {
                        marker.remove()
                    } catch (e: RemoteException) {
                        throw RuntimeRemoteException(e)
                    }
                    mapController.markers.remove(result.id)
                }
            }
            // Filtered results and top stats are reloaded even when result is null, so the map
            // statistics always reflect the current database.
            mapFragment!!.reloadResultsForFilter()
            mapFragment!!.loadTopStats(mapFragment!!.rootView)
        }
    }

    override fun onSpeedtestStarted() {
        speedtestStatus = SpeedtestStatus.STARTED

        // A reset posted by an earlier finish must not fire during this test.
        handler.removeCallbacks(resetTestTask)
    }

    /**
     * Marks the test finished, reloads history and the map, and schedules the start flow to run
     * again after 4000 ms. It then decides whether to post a rating dialog.
     */
    override fun onSpeedtestFinished(result: SpeedTestResult?) {
        speedtestStatus = SpeedtestStatus.FINISHED

        historyFragment?.loadHistory()
        mapFragment?.refresh()

        if (speedtestFragment != null) {
            handler.postDelayed(resetTestTask, 4000L)
        }

        // The rating dialog is posted 500 ms later only if every condition holds. The guide
        // dialogs must be enabled and the rated flag unset. There must be at least five stored
        // tests, the oldest at least three days old and not 0. The last ask must be seven or more
        // days ago.
        if (PreferencesManager.getInstance().isMonsterEnabled) {
            if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_rated", false)) {
                // Both count queries return plain values, so they run synchronously inside this
                // callback.
                val frontendDao: HistoryDao = SpeedTestDatabase.getInstance(this).frontendDao()

                if (frontendDao.getCount() >= 5L) {
                    val oldestTime: Long = frontendDao.getOldestTestTime()
                    val timeframe = TimeUtils.Timeframe.DAY.lengthMillis
                    val now = System.currentTimeMillis()
                    if (!(oldestTime == 0L || now - oldestTime < timeframe * 3)) {
                        // If no ask time was ever stored, the default 0 makes this difference
                        // equal to now. That is far beyond seven days, so the first ask passes.
                        // With an ask stored two days ago, the difference is two days and the
                        // dialog is skipped.
                        val timeSinceRateDialogAsked = now -
                            PreferencesManager.getInstance().preferences.getLong("pref_monster_dialog_rate_asked_time", 0L)

                        if (timeSinceRateDialogAsked == 0L || timeSinceRateDialogAsked >= timeframe * 7) {
                            val dialogTask = RateMonsterDialogTask(this)
                            handler.postDelayed(dialogTask, 500L)
                        }
                    }
                }
            }
        }
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops a swipe from opening the drawer. The toolbar button still
     * opens it and unlocks it, and onDrawerClosed re-applies the preference.
     */
    fun setDrawerUnlocked(unlocked: Boolean) {
        if (unlocked) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * setSwipeEnabled is called only when the requested value differs from the current one. If
     * viewPager is null, nothing happens.
     */
    fun setPagerSwipeEnabled(swipeEnabled: Boolean) {
        if (viewPager?.swipeEnabled != swipeEnabled) {
            viewPager?.setSwipeEnabled(swipeEnabled)
        }
    }

    lateinit var monsterDialogManager: GradingDialogQueue
    lateinit var infoDialog: MonsterDialog

    /**
     * buttonState is not read. Every call restyles the info dialog's primary button and enables
     * it.
     */
    override fun onButtonStateChanged(buttonState: Int) {
        infoDialog.primaryButton?.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector)
        infoDialog.primaryButton?.isEnabled = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request 3000 re-applies both swipe preferences, which may have changed in the launched
        // screen. Request 4000 reloads history and the map only when the result code is 1.
        if (requestCode == 3000) {
            setPagerSwipeEnabled(PreferencesManager.getInstance().isSwipeTabsEnabled)
            setDrawerUnlocked(PreferencesManager.getInstance().isSwipeMenuEnabled)
        } else if (requestCode == 4000) {
            if (resultCode == 1) {
                historyFragment?.let {
                    it.loadHistory()
                    // The !! assumes the map fragment has registered whenever the history fragment
                    // has. With offscreenPageLimit covering every page, both are created with the
                    // pager.
                    mapFragment!!.refresh()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate and setContentView so that the inflated views
        // use it.
        ActivityNavigator.applyTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        rootLayout = findViewById<ViewGroup>(R.id.activity_main)
        ColorResolver.init(this)

        // The order of this list fixes each tab's index. The third ScreenPage argument is the
        // value onTabSelected switches on, which here equals the index.
        val pageList = ArrayList<ScreenPage>()
        pageList.add(ScreenPage(
                getString(R.string.speedtest), SpeedTestFragment(), 0
        ))
        pageList.add(ScreenPage(
                getString(R.string.map), MapFragment(), 1
        ))
        pageList.add(ScreenPage(
                getString(R.string.coverage), CoverageMapFragment(), 2
        ))
        pageList.add(ScreenPage(
                getString(R.string.history), HistoryFragment(), 3
        ))
        pagerAdapter = SpeedtestPagerAdapter(supportFragmentManager, pageList)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.app_name)

        setSupportActionBar(toolbar)

        viewPager = findViewById<CustomViewPager>(R.id.viewPager)
        viewPager?.let {
            it.adapter = pagerAdapter
            // With four pages the limit is 3, so every page stays alive. Each fragment is created
            // once and keeps the reference it registered.
            it.offscreenPageLimit = pageList.size - 1
            it.addOnPageChangeListener(MainPageChangeListener(this, this))
        }
        // Reports the speed test screen because the pager opens on page 0.
        Analytics.reportScreenView(this, "speedtest_fragment")

        tabLayout = findViewById<TabLayout>(R.id.tabs)
        tabLayout.setupWithViewPager(viewPager)

        drawerLayout = findViewById<DrawerLayout>(R.id.drawerLayout)

        navigationView = findViewById<NavigationView>(R.id.navigationView)
        navigationView.itemIconTintList = null
        navigationView.setNavigationItemSelectedListener(MainNavigationListener(this))

        // Any drawer state change shows the next queued guide dialog, unless the info dialog is
        // already showing. The isInitialized check is needed because the queue is created later in
        // onCreate than this listener.
        drawerToggle = object : ActionBarDrawerToggle(
            this@MainActivity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close
        ) {
            override fun onDrawerStateChanged(newState: Int) {
                if (this@MainActivity::monsterDialogManager.isInitialized) {
                    if (!infoDialog.isShowing()) {
                        monsterDialogManager.showNext()
                    }
                }
            }

            // Opening the drawer from the toolbar unlocks it, so closing it restores the lock mode
            // the swipe preference asks for.
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                setDrawerUnlocked(PreferencesManager.getInstance().isSwipeMenuEnabled)
            }
        }

        drawerLayout.addDrawerListener(drawerToggle)
        setDrawerUnlocked(PreferencesManager.getInstance().isSwipeMenuEnabled)

        // With the drawer indicator disabled, the toggle shows the custom menu icon and sends its
        // clicks to toolbarNavigationClickListener instead of toggling the drawer itself.
        drawerToggle.isDrawerIndicatorEnabled = false
        drawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white_36dp)
        drawerToggle.toolbarNavigationClickListener = View.OnClickListener {
            if (drawerEnabled) {
                drawerLayout.openDrawer(GravityCompat.START)
                // The drawer is unlocked while it is open so it can be swiped shut.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }
        }

        // The queue is attached to the activity's root layout. onResume and onPause later set and
        // clear its host activity.
        monsterDialogManager = GradingDialogQueue()
        monsterDialogManager.attachTo(rootLayout)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Dialogs from the previous tab are dismissed before the new tab's setup runs.
                monsterDialogManager.dismissAll()

                currentTab = tab.position
                val position = pageList[currentTab].selectedPosition

                when (position) {
                    0 -> speedtestFragment?.runStartFlow()
                    1 -> {
                        mapFragment?.let {
                            // The map re-checks location permission only when it already holds it.
                            if (it.locationPermissionGranted) {
                                it.checkLocationPermission()
                            }
                        }

                        if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_dashboard", false)) {
                            monsterDialogManager.requestShow()
                        }
                    }

                    2 -> {
                        if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_coverage", false)) {
                            monsterDialogManager.requestShow()
                        }

                        coverageFragment?.let {
                            val viewModel = it.coverageMapViewModel
                            if (viewModel.initialized) {
                                viewModel.checkLocationPermission()
                            }

                            // The coverage tile overlay is added only once, and only when the map
                            // is ready and has none yet. The fragment's filterViewModel serves as
                            // the tile provider, and fade-in is turned off. If addTileOverlay
                            // returns null, tileOverlay stays null and a later visit to this tab
                            // tries again.
                            if (it.tileOverlay == null) {
                                val map = it.map
                                if (map != null) {
                                    // Adds the coverage tile overlay to the map
                                    val options = TileOverlayOptions()
                                    options.fadeIn(false)
                                    val tileProvider: TileRepository? = it.filterViewModel
                                    options.tileProvider(tileProvider)
                                    var tileOverlay: TileOverlay? = null
                                    try {
                                        val overlayDelegate = map.addTileOverlay(options)
                                        if (overlayDelegate != null) {
                                            tileOverlay = overlayDelegate
                                        }
                                    } catch (e: RemoteException) {
                                        throw RuntimeRemoteException(e)
                                    }
                                    it.tileOverlay = tileOverlay
                                }
                            }
                        }
                    }

                    3 -> {
                        if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_history", false)) {
                            monsterDialogManager.requestShow()
                        }
                    }
                }

                // After any tab's own dialog request, a further request is made once all guide
                // dialogs have been seen, unless the pro flag is already set.
                if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_pro", false)) {
                    if (PreferencesManager.getInstance().areAllMonsterDialogsSeen()) {
                        monsterDialogManager.requestShow()
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // Created here but registered only in onResume and unregistered in onPause.
        this.connectivityReceiver = ConnectivityReceiver(this)
        this.deviceSdkInfo = DeviceSdkInfo()
    }

    /**
     * Back closes the drawer while the navigation view is showing, instead of leaving the
     * activity.
     */
    override fun onBackPressed() {
        if (navigationView.isShown) {
            drawerLayout.closeDrawers()
            return
        }

        super.onBackPressed()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The toggle must see configuration changes and be synced after restore so its icon
        // matches the drawer state.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle.syncState()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Request 1 is for location. An empty permissions array means the request was interrupted,
        // so the map camera moves to the default location at zoom 12 and nothing is reported.
        if (requestCode == 1) {
            if (permissions.size == 0) {
                mapFragment?.let {
                    it.mapController.googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            MapController.DEFAULT_LOCATION, 12.0f
                        ))
                }

                return
            }

            // Only fine-location entries change this value. If no entry matches, it stays UNKNOWN
            // and is reported as denied.
            var isGranted = PermissionState.PERMISSION_UNKNOWN

            for ((i, permission) in permissions.withIndex()) {
                val grantResult = grantResults[i]

                if (permission.equals(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        true)
                ) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        isGranted = PermissionState.PERMISSION_GRANTED
                        mapFragment?.refresh()
                    } else {
                        // On denial, the map falls back to the default location at zoom 12 and a
                        // short snackbar asks for the permission.
                        isGranted = PermissionState.PERMISSION_DENIED
                        mapFragment?.let {
                            it.mapController.googleMap?.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    MapController.DEFAULT_LOCATION, 12.0f
                                ))
                        }
                        rootLayout?.let {
                            Snackbar.make(
                                it, R.string.please_grant_location_permission, Snackbar.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }

            Analytics.trackEvent(
                "welcome_activity",
                 if (isGranted == PermissionState.PERMISSION_GRANTED) "location_permission_granted"
                 else "location_permission_denied"
            )
        } else if (requestCode == 2) {
            val res =
                if (permissionState == PermissionState.PERMISSION_GRANTED) "write_external_storage_permission_granted"
                else "write_external_storage_permission_denied"
            Analytics.trackEvent("welcome_activity", res)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set first, so a pending resetTestTask may run once the activity is back in front.
        resumed = true

        // A dialog held while paused is shown now. Otherwise whatever dialog was current is
        // cancelled.
        if (monsterDialogManager.hasPendingDialog()) {
            monsterDialogManager.showPendingDialog()
        } else {
            monsterDialogManager.cancelCurrent()
        }

        monsterDialogManager.hostActivity = this

        // The welcome step is always set as pending, and it is shown at once only when the queue
        // reports ready.
        val welcomeStep = WelcomeMonsterDialogStep(this)
        monsterDialogManager.pendingStep = welcomeStep
        if (monsterDialogManager.isReady) {
            welcomeStep.show()
        }

        if (connectivityReceiver != null) {
            val intentFilter = IntentFilter()
            // Registered dynamically with the connectivity change action. onPause unregisters it.
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            registerReceiver(connectivityReceiver, intentFilter)
        }
    }

    override fun onPause() {
        // Cleared before anything else, so a reset posted earlier does nothing while the activity
        // is in the background.
        resumed = false

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver)
        }

        // The queue drops its host activity and callbacks so it holds no reference to a paused
        // activity.
        if (::monsterDialogManager.isInitialized) {
            monsterDialogManager.hostActivity = null
            monsterDialogManager.setCallbacks(null)
        }

        // The formatter is assigned only in onFragmentCreated, so it stays null after a pause
        // until the history fragment registers again.
        historyFragment?.formatter = null
        super.onPause()
    }

    /**
     * When the pro flag is unset and all guide dialogs have been seen, the pro step takes priority
     * and the method returns. Otherwise the current tab picks the dialog. Each non-speed-test tab
     * sets its step as pending and shows it only if the queue is ready.
     */
    override fun onMonsterClicked() {
        if (!PreferencesManager.getInstance().preferences.getBoolean("pref_monster_dialog_pro", false)) {
            Analytics.trackEvent(
                "main_activity",
                "clicked_monster", "you_are_all_set_dialog")

            if (PreferencesManager.getInstance().areAllMonsterDialogsSeen()) {
                val pendingStep = ProMonsterDialogStep(this)
                monsterDialogManager.pendingStep = pendingStep
                if (monsterDialogManager.isReady) {
                    pendingStep.show()
                }

                return
            }
        }

        if (currentTab == 0) {
            speedtestFragment?.let { fragment ->
                if (fragment.startTestButton.visibility == View.VISIBLE) {
                    Analytics.trackEvent(
                        "speedtest_fragment",
                        "clicked_monster",
                        "show_test_start_dialog")
                    fragment.showStartDialog()
                } else if (fragment.appRecyclerView != null && fragment.appRecyclerView!!.alpha == 1.0f) {
                    Analytics.trackEvent(
                        "speedtest_fragment",
                        "clicked_monster",
                        "show_apps_dialog")
                    fragment.showAppPerformanceDialog()
                } else {
                    Analytics.trackEvent(
                        "speedtest_fragment",
                        "clicked_monster",
                        "show_general_info_dialog")

                    if (fragment.monsterExtensionDialog == null) {
                        fragment.monsterExtensionDialog = MonsterDialog(fragment.monsterDialogController)
                    }

                    fragment.monsterExtensionDialog?.setPrimaryButton(fragment.getString(R.string.got_it), null)
                }
            }
        } else if (currentTab == 1) {
            if (mapFragment != null) {
                Analytics.trackEvent(
                    "map_and_stats_fragment",
                    "clicked_monster",
                    "show_general_info_dialog")
                val pendingStep = MapMonsterDialogStep(this)
                monsterDialogManager.pendingStep = pendingStep
                if (monsterDialogManager.isReady) {
                    pendingStep.show()
                }
            }
        } else if (currentTab == 3) {
            if (historyFragment != null) {
                Analytics.trackEvent(
                    "history_fragment",
                    "clicked_monster",
                    "show_general_info_dialog")
                val pendingStep = MainHistoryMonsterDialogShower(this)
                monsterDialogManager.pendingStep = pendingStep
                if (monsterDialogManager.isReady) {
                    pendingStep.show()
                }
            }
        } else if (currentTab == 2) {
            if (coverageFragment != null) {
                Analytics.trackEvent(
                    "coverage_fragment",
                    "clicked_monster",
                    "show_general_info_dialog")
                val pendingStep = MainCoverageMonsterDialogShower(this)
                monsterDialogManager.pendingStep = pendingStep
                if (monsterDialogManager.isReady) {
                    pendingStep.show()
                }
            }
        }
    }

    /**
     * Turning the feature off also stops onSpeedtestFinished from offering the rating dialog,
     * because that method checks isMonsterEnabled.
     */
    override fun onMonsterDismissed() {
        Analytics.trackEvent("monster_visibility", "turned_monster_off", "using_the_x")
        monsterDialogManager.cancelCurrent()
        PreferencesManager.getInstance().isMonsterEnabled = false
    }

    /**
     * Only the first instance of each fragment type is kept, and later ones are ignored. For
     * history, the formatter is set on the stored instance on every call, even when a second
     * HistoryFragment reports.
     */
    override fun onFragmentCreated(fragment: Fragment?) {
        if (fragment is HistoryFragment) {
            if (historyFragment == null) {
                historyFragment = fragment
            }
            historyFragment?.let {
                it.formatter = this
            }
        } else if (fragment is MapFragment) {
            if (mapFragment == null) {
                mapFragment = fragment
            }
        } else if (fragment is SpeedTestFragment) {
            if (speedtestFragment == null) {
                speedtestFragment = fragment
            }
        } else if (fragment is CoverageMapFragment) {
            if (coverageFragment == null) {
                coverageFragment = fragment
            }
        }
    }

    companion object {
        /**
         * Stored in the companion object, so it is shared by all instances of this activity.
         * onResume and onPause write it, and resetTestTask reads it.
         */
        @JvmField
        var resumed = false
    }
}
