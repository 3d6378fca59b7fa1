package app.monster.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * After the stars have faded out, fades in the line that points to the store.
 */
public class RatingAnimationListener extends AnimatorListenerAdapter {
    public final RatingView ratingView;

    public RatingAnimationListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        ratingView.starsLayout.setVisibility(View.GONE);
        ratingView.gotoGooglePlayView.setAlpha(0);
        ratingView.gotoGooglePlayView.setVisibility(View.VISIBLE);
        ratingView.gotoGooglePlayView.animate().alpha(1).setDuration(200).start();
    }
}
