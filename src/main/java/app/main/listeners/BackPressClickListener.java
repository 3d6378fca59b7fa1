/*
 * Passes a click on to the test details activity's back handling, so the view acts like the system
 * back button.
 */
package app.main.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class BackPressClickListener implements View.OnClickListener {

    public final TestDetailsActivity activity;

    public BackPressClickListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
