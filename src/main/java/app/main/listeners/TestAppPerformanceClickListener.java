package app.main.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * Tracks the event and then ends the chooser through its requestSaveAndFinish helper with a true
 * result.
 */
public class TestAppPerformanceClickListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public TestAppPerformanceClickListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "test_app_performance");
        AppChooserActivity.requestSaveAndFinish(activity, true);
    }
}
