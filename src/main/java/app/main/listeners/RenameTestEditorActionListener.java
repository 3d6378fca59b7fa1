/*
 * Reacts to the Done key while a test is being renamed on the details screen. The keyboard is
 * hidden, the test's map marker gets a new icon built from the test's name and performance, and an
 * analytics event is sent. Any other editor action is left unhandled.
 */
package app.main.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import meteor.test.and.grade.internet.connection.speed.maps.MapController;
import app.model.SpeedTestResult;
import app.performance.PerformanceConfig;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class RenameTestEditorActionListener implements TextView.OnEditorActionListener {

    public final TestDetailsActivity activity;

    public RenameTestEditorActionListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            TestDetailsActivity.hideKeyboard(activity);
            MapController mapController = activity.mapController;
            SpeedTestResult speedTest = activity.speedTest;
            // With no speed test loaded, only the keyboard and analytics steps run.
            if (speedTest != null) {
                String label = speedTest.name;
                PerformanceConfig cache = Application.getTestService();
                // The test service is made loaded before it is asked for this test's performance.
                cache.ensureLoaded();
                Performance performance = cache.getPerformance(speedTest);
                // Update the map marker of this test with the new label
                Marker marker = mapController.markers.get(speedTest.id);
                // A test with no marker on the map is skipped; a marker that is found gets the
                // test as its tag and a fresh icon built from the label.
                if (marker != null) {
                    marker.setTag(speedTest);
                    BitmapDescriptor icon = mapController.iconFactory.createIcon(label, performance);
                    marker.setIcon(icon);
                }
            }
            Analytics.INSTANCE.trackEvent("test_details_activity", "rename_speedtest_label");
            // Returning true consumes Done, while false lets other actions get their default
            // handling.
            return true;
        }
        return false;
    }
}
