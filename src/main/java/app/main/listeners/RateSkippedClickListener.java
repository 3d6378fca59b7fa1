/*
 * Records that the user skipped the rate dialog by sending an analytics event; the activity passed
 * to the constructor is not kept.
 */
package app.main.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class RateSkippedClickListener implements View.OnClickListener {

    public RateSkippedClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(View view) {
        Analytics.INSTANCE.trackEvent(
                "main_activity",
                "monster_dialog_rate_skipped",
                "rate_skipped"
        );
    }
}
