package meteor.test.and.grade.internet.connection.speed.activities

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.map.AppPerformanceFragment
import app.model.AppChoice
import app.model.SpeedTestResult
import app.performance.PerformanceConfig
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import sdk.data.collection.remote.SurveyInterface

// The app chooser, the app-performance pages and the grade screen, on the bundled performance config.
@RunWith(RobolectricTestRunner::class)
@Config(application = AppScreensTest.App::class)
class AppScreensTest {

    class App : Application() {
        override fun onCreate() {
            instance = this
            startKoin {
                androidContext(this@App)
                modules(module { single { PerformanceConfig(androidContext()) } })
            }
        }
    }

    private val app get() = Application.getInstance()
    private val db get() = SpeedTestDatabase.getInstance(app)

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.close()
        SpeedTestDatabase.instance = null
        app.deleteDatabase("speed_frontend")
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun centre(view: View): FloatArray {
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        return floatArrayOf(location[0] + view.width / 2f, location[1] + view.height / 2f)
    }

    /** Holds the app down past the 250 ms drag threshold, moves it over the slot and lets go. */
    private fun drag(app: View, slot: View) {
        val (fromX, fromY) = centre(app).let { it[0] to it[1] }
        val (toX, toY) = centre(slot).let { it[0] to it[1] }
        touch(app, MotionEvent.ACTION_DOWN, fromX, fromY)
        Thread.sleep(300)
        touch(app, MotionEvent.ACTION_MOVE, fromX, fromY)
        touch(app, MotionEvent.ACTION_MOVE, toX, toY)
        touch(app, MotionEvent.ACTION_UP, toX, toY)
        idle()
    }

    @Test
    fun twoAppsDraggedIntoSlotsAreSavedAndReloaded() {
        val controller = Robolectric.buildActivity(AppChooserActivity::class.java).setup()
        val chooser = controller.get()
        idle()
        assertEquals(6, chooser.appGrid.childCount)
        chooser.findViewById<View>(R.id.btRequestMoreApps).performClick()
        val feedback = shadowOf(chooser).nextStartedActivity
        assertEquals(MessageMonsterActivity::class.java.name, feedback.component!!.className)
        assertTrue(feedback.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS"))
        val facebook = chooser.appGrid.getChildAt(0)
        val instagram = chooser.appGrid.getChildAt(1)
        drag(facebook, chooser.slots[0].root)
        drag(instagram, chooser.slots[1].root)
        assertEquals(4, chooser.appGrid.childCount)
        assertEquals("Facebook", chooser.chosenApps[0].key.appName)
        assertEquals("Instagram", chooser.chosenApps[1].key.appName)
        assertEquals(View.VISIBLE, chooser.testButton.visibility)

        chooser.testButton.performClick()
        assertEquals(2, shadowOf(chooser).resultCode)
        assertTrue(chooser.isFinishing)

        val reloaded = PerformanceConfig(app).getValidResults()
        assertEquals(listOf("Facebook" to 0, "Instagram" to 1), reloaded.map { it.key.appName to it.position })
        val reopened = Robolectric.buildActivity(AppChooserActivity::class.java).setup().get()
        assertEquals("Facebook", reopened.slots[0].app.key.appName)
        assertEquals("Instagram", reopened.slots[1].app.key.appName)
        reopened.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        assertEquals(0, shadowOf(reopened).resultCode)
    }

    private fun storeResultAndChoices() {
        db.frontendDao().insert(SpeedTestResult().apply {
            name = "home"; time = System.currentTimeMillis(); latency = 50; downloadSpeed = 9000; uploadSpeed = 2500
        })
        db.speedTestDao().insert(AppChoice("Facebook", 0))
        db.speedTestDao().insert(AppChoice("Instagram", 1))
    }

    private fun grade(page: AppPerformanceFragment) =
        page.view!!.findViewById<TextView>(R.id.tvExpected_performance_value).text.toString()

    @Test
    fun performancePagesGradeEachAppByItsThresholds() {
        storeResultAndChoices()
        val intent = Intent(app, AppPerformanceActivity::class.java).putExtra("extra_item_nr", 1)
        val screen = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().get()
        idle()
        assertEquals(1, screen.viewPager.currentItem)
        assertEquals("com.instagram.android", screen.selectedPackage)
        // 50 ms, 9000/2500 kbps: within Facebook's AWESOME limits (60, 8000, 2000), but below
        // Instagram's AWESOME download (10000), so VERY_GOOD (100, 5000, 1500) there.
        assertEquals(listOf("Awesome", "Very good"), screen.fragments.map { grade(it) })
        // A page made without a result, as after a restore, grades the latest stored one.
        val restored = AppPerformanceFragment().apply { appPerformance = screen.fragments[1].appPerformance }
        screen.supportFragmentManager.beginTransaction().add(restored, "restored").commitNow()
        assertEquals("Very good", grade(restored))
        assertEquals(View.GONE, screen.fragments[1].layout.visibility)
    }

    @Test
    fun gradeScreenOpensWhenTheProgrammeIsOnAndReportsTheGrade() {
        storeResultAndChoices()
        PreferencesManager.getInstance().setMeteoricExperienceOn(true)
        val intent = Intent(app, AppPerformanceActivity::class.java).putExtra("extra_item_nr", 0)
        val screen = Robolectric.buildActivity(AppPerformanceActivity::class.java, intent).setup().get()
        idle()
        val page = screen.fragments[0]
        assertEquals(View.VISIBLE, page.layout.visibility)
        page.button.performClick()
        val gradeIntent = shadowOf(screen).nextStartedActivity
        assertEquals(GradeAppExperienceActivity::class.java.name, gradeIntent.component!!.className)
        assertEquals(0, gradeIntent.getIntExtra("extra_item_nr", -1))

        val reports = mutableListOf<List<Any?>>()
        val survey = object : SurveyInterface.Stub() {
            override fun reportAppExperience(pkg: String?, activity: String?, experience: String?, comment: String?, lastUsed: Int) {
                reports.add(listOf(pkg, activity, experience, comment, lastUsed))
            }

            override fun reportLocationContext(locationContext: Int, time: Long) {}
        }
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, "com.raltatia.datacollection.internal.SurveyService"), survey)
        val grading = Robolectric.buildActivity(GradeAppExperienceActivity::class.java, gradeIntent).setup().get()
        val send = grading.findViewById<Button>(R.id.btSendGrade)
        assertEquals(false, send.isEnabled)
        grading.findViewById<View>(R.id.rbVeryGood).performClick()
        grading.commentView.setText("slow feed")
        send.performClick()
        idle()
        assertEquals(listOf(listOf<Any?>("com.facebook.katana", "overall", "VERY_GOOD", "slow feed", 1)), reports)
        assertTrue(grading.isFinishing)
    }
}
