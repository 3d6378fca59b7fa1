package meteor.test.and.grade.internet.connection.speed.activities

import android.app.Activity
import stubs.server.CoverageServer
import android.os.Looper
import android.widget.TextView
import app.model.SpeedTestResult
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPausedAsyncTask

// The main shell from the manifest's Application: the four tabs, the drawer's settings entry and the swipe
// preference read on return, the history tab reloaded (and the map's count after a delete) and the
// rate prompt after a finished test.
@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    // the coverage tab inside MainActivity asks its stand-in on this machine
    private val coverage = CoverageServer().also { System.setProperty("coverage.host", it.url()) }

    @After
    fun tearDown() {
        coverage.stop()
        SpeedTestDatabase.instance?.close()
        SpeedTestDatabase.instance = null
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun eachTabShowsAndTheDrawerOpensTheSettings() {
        val main = start()
        val tabs = main.findViewById<TabLayout>(R.id.tabs)
        assertEquals(4, tabs.tabCount)
        for (i in 1..3) {
            tabs.getTabAt(i)!!.select()
            idle()
            assertEquals(i, main.currentTab)
            assertEquals(i, main.viewPager!!.currentItem)
        }
        assertNotNull(main.speedtestFragment)
        assertNotNull(main.mapFragment)
        assertNotNull(main.coverageFragment!!.tileOverlay)
        assertNotNull(main.historyFragment)

        main.findViewById<NavigationView>(R.id.navigationView).menu.performIdentifierAction(R.id.navSettings, 0)
        val settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingsActivity::class.java.name, settings.intent.component!!.className)
        assertEquals(3000, settings.requestCode)

        // back from the settings, the pager's swipe follows the preference
        assertFalse(main.viewPager!!.swipeEnabled)
        PreferencesManager.getInstance().preferences.edit().putBoolean("pref_swipe_tabs", true).commit()
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertTrue(main.viewPager!!.swipeEnabled)
    }

    @Test
    fun theRatePromptFollowsAFinishedTestOnceFiveResultsSpanThreeDays() {
        val main = start()
        val dao = SpeedTestDatabase.getInstance(main).frontendDao()
        for (age in 0..4) dao.insert(SpeedTestResult().apply { name = "r$age"; time = System.currentTimeMillis() - age * 86_400_000L })
        main.onSpeedtestFinished(null)
        assertNull(main.ratingView)
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertNotNull(main.ratingView)
        assertTrue(PreferencesManager.getInstance().preferences.getLong("pref_monster_dialog_rate_asked_time", 0L) > 0L)
    }

    @Test
    fun aFinishedSpeedTestReloadsTheHistoryTab() {
        val main = start()
        val history = main.historyFragment!!
        val result = SpeedTestResult().apply {
            name = "office"; time = System.currentTimeMillis(); downloadSpeed = 20000; uploadSpeed = 5000; latency = 40
        }
        result.id = SpeedTestDatabase.getInstance(main).frontendDao().insert(result)
        main.onSpeedtestFinished(result)
        val end = System.currentTimeMillis() + 5000
        while (history.adapter.items.isEmpty() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        assertEquals(listOf("office"), history.adapter.items.map { it.result.name })

        // the map's reads run at once here, so its count sees the row deleted only if it goes first
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        main.onResultDeleted(result)
        ShadowPausedAsyncTask.overrideExecutor(null)
        idle()
        assertEquals("0", main.mapFragment!!.rootView.findViewById<TextView>(R.id.tvTopStatsTestsValue).text.toString())

        // a test started within 4 s of the last one's finish cancels its pending reset, apps tip seen or not
        PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_apps")
        main.onSpeedtestFinished(null)
        main.onSpeedtestStarted()
        assertFalse(main.handler.hasCallbacks(main.resetTestTask))
    }
}
