/*
 * Completes a fade-out of a history row's time text: when that animation ends, it puts the new
 * time string in place and fades the text back in over 250 ms. The start and repeat events need no
 * action.
 */
package app.history.adapters;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class TextFadeInListener implements Animation.AnimationListener {
	public final HistoryAdapter.HistoryHeaderViewHolder rowHolder;
	public final String text;

	public TextFadeInListener(HistoryAdapter.HistoryHeaderViewHolder historyHeaderViewHolder, String shownTime) {
		this.rowHolder = historyHeaderViewHolder;
		this.text = shownTime;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Set new time
		rowHolder.timeAgoView.setText(String.valueOf(text));

		// Fade in the new text
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(250);
		rowHolder.timeAgoView.startAnimation(fadeIn);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}
}
