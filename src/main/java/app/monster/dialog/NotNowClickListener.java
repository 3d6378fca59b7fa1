/*
 * Logs a "not now" analytics event for the rating prompt with RatingView's current rating, and
 * does nothing else.
 */
package app.monster.dialog;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class NotNowClickListener implements View.OnClickListener {
    public final RatingView ratingView;

    public NotNowClickListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "not_now", ratingView.rating);
    }
}
