package app.monster.dialog;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * A star of the rate prompt: sets the rating, fills the stars up to it and enables the Rate
 * button.
 */
public class StarClickListener implements View.OnClickListener {
    public final RatingView ratingView;
    public final int rating;

    public StarClickListener(RatingView ratingView, int rating) {
        this.ratingView = ratingView;
        this.rating = rating;
    }

    @Override
    public void onClick(View v) {
        ratingView.rating = rating;
        for (int i = 0; i < ratingView.stars.length; i++) {
            ratingView.stars[i].setImageResource(i < rating ? R.drawable.star_fill : R.drawable.star_empty);
        }
        if (ratingView.dialog != null && ratingView.dialog.primaryButton != null) {
            ratingView.dialog.primaryButton.setBackgroundResource(R.drawable.button_light_blue_border_transparent_selector);
            ratingView.dialog.primaryButton.setEnabled(true);
        }
    }
}
