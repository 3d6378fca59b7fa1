package app.history

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import app.map.HistoryFragment
import app.model.SpeedTestResult
import app.touch.SwipeCallback
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentCallbacks
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost
import meteor.test.and.grade.internet.connection.speed.interfaces.ResultCallbacks
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The history tab in a plain host that deletes swiped results as MainActivity does, and the details
// screen, on the app's own Application.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring, for the badge's line count
class HistoryTabTest {

    class Host : AppCompatActivity(), FragmentHost, FragmentCallbacks, ResultCallbacks {
        var historyFragment: HistoryFragment? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            setTheme(R.style.AppTheme)
            super.onCreate(savedInstanceState)
            setContentView(FrameLayout(this).apply { id = 1 })
            supportFragmentManager.beginTransaction().add(1, HistoryFragment()).commitNow()
        }

        override fun onFragmentCreated(fragment: Fragment?) {
            historyFragment = fragment as HistoryFragment
            historyFragment!!.formatter = this
        }

        override fun onResultDeleted(result: SpeedTestResult?) {
            SpeedTestDatabase.getInstance(this).frontendDao().delete(result)
            historyFragment!!.loadHistory()
        }
    }

    private val app get() = Application.getInstance()
    private val dao get() = SpeedTestDatabase.getInstance(app).frontendDao()

    @After
    fun tearDown() {
        SpeedTestDatabase.instance?.close()
        SpeedTestDatabase.instance = null
        app.deleteDatabase("speed_frontend")
        stopKoin()
    }

    private fun store(name: String, ageMillis: Long) = dao.insert(SpeedTestResult().apply {
        this.name = name; time = System.currentTimeMillis() - ageMillis
        latitude = 52.0; longitude = 4.0; downloadSpeed = 20000; uploadSpeed = 5000; latency = 40
    })

    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun names(fragment: HistoryFragment) = fragment.adapter.items.map { it.result.name }

    @Test
    fun timeframesListMatchingRowsSwipeDeletesAndDetailsRename() {
        val day = 24 * 3600_000L
        store("now", 60_000)
        val threeDays = store("three days", 3 * day)
        store("twenty days", 20 * day)
        store("sixty days", 60 * day)
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = host.historyFragment!!
        val slider = fragment.view!!.findViewById<TimeSlider>(R.id.timeSlider)
        await { fragment.adapter.items.size == 3 }
        assertEquals(listOf("now", "three days", "twenty days"), names(fragment))

        // the first tap on "Today" changes the timeframe
        slider.animateToValue(0)
        await { fragment.adapter.items.size == 1 }
        assertEquals(listOf("now"), names(fragment))
        slider.animateToValue(1)
        await { fragment.adapter.items.size == 2 }
        assertEquals(listOf("now", "three days"), names(fragment))
        slider.animateToValue(3)
        await { fragment.adapter.items.size == 4 }
        assertEquals(View.GONE, fragment.noResultsText.visibility)

        // Swipe the oldest row away
        val list = fragment.historyList
        list.measure(0, 0); list.layout(0, 0, 480, 2000)
        val holder = list.findViewHolderForAdapterPosition(3)!!
        SwipeCallback(fragment.adapter, host).onSwiped(holder, ItemTouchHelper.LEFT)
        await { fragment.adapter.items.size == 3 }
        assertEquals(listOf("now", "three days", "twenty days"), dao.getAll().map { it.name })

        // Rename in the details screen
        val intent = Intent(host, TestDetailsActivity::class.java).putExtra("SPEEDTEST_ID", threeDays)
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, intent).setup().get()
        val nameEdit = details.findViewById<EditText>(R.id.etName)
        assertEquals("three days", nameEdit.text.toString())
        nameEdit.setText("office")
        nameEdit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("office", dao.getById(threeDays).name)
        assertEquals(1, shadowOf(details).resultCode)
        assertEquals(1, details.mapController.markers.size)

        fragment.loadHistory()
        await { names(fragment).contains("office") }
        list.layout(0, 0, 480, 2000)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("office", row.findViewById<TextView>(R.id.tvName).text.toString())
        // the grade badge keeps its word on one line
        assertEquals(1, row.findViewById<TextView>(R.id.ctvPerformance).lineCount)

        // leaving the tab stops its rows' time-ago refreshes
        val presenters = fragment.adapter.items.toList()
        host.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertTrue(presenters.none { it.handler.hasCallbacks(it.refresher) })
    }

    @Test
    fun anEmptyTimeframeShowsTheNoResultsText() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = host.historyFragment!!
        await { fragment.noResultsText.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, fragment.noResultsText.visibility)
        assertEquals(View.GONE, fragment.historyList.visibility)
    }
}
