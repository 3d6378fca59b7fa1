/*
 * Handles a tap on one of the message activity's rating stars, where each listener carries the
 * rating it sets.
 */
package app.main.listeners;

import android.view.View;
import android.widget.ImageButton;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class RateStarClickListener implements View.OnClickListener {

    public final MessageMonsterActivity activity;
    public final int rating;

    public RateStarClickListener(MessageMonsterActivity activity, int rating) {
        this.activity = activity;
        this.rating = rating;
    }

    @Override
    public void onClick(View view) {
        // Tapping the rating that is already set does nothing, so no duplicate event is sent.
        if (activity.ratingValue != rating) {
            activity.ratingValue = rating;
            Analytics.INSTANCE.trackEvent(
                    "message_monster_activity",
                    "monster_message_rate_value_changed",
                    "rate", rating
            );
            for (int i = 0; i < activity.ratingStars.length; i++) {
                ImageButton star = activity.ratingStars[i];
                // Stars whose index is below the rating are filled, so a rating of 3 fills indices
                // 0 to 2 and empties the rest; ratings count from 1.
                star.setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
