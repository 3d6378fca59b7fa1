/*
 * Handles the rate button of the rating prompt shown from MainActivity. It logs the tap and, when
 * the activity has a rating view, the chosen star count. A 5-star rating turns the prompt into a
 * request to rate: it fades out the stars, retitles the dialog with a thank-you, and swaps in yes
 * and not-now buttons. Any other rating opens the message screen with the rating attached.
 */
package app.main.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

import app.monster.dialog.MonsterDialog;
import app.monster.dialog.NotNowClickListener;
import app.monster.dialog.RateClickListener;
import app.monster.dialog.RatingAnimationListener;
import app.monster.dialog.RatingView;
import app.monster.dialog.TextFadeListener;

public class MonsterRateClickListener implements View.OnClickListener {
	public final MainActivity mainActivity;

	public MonsterRateClickListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View view) {
		Analytics.INSTANCE.trackEvent("main_activity","monster_dialog_rate", "rate");

		RatingView tooltipHelper = mainActivity.ratingView;
		// With no rating view, only the first event is logged and nothing else happens.
		if (tooltipHelper != null) {
			Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_value", "rate", tooltipHelper.rating);

			if (tooltipHelper.rating == 5) {
				// Only a 5-star rating goes on to the rate prompt
				tooltipHelper.dialog.suppressClick = true;
				tooltipHelper.starsLayout.animate()
						.setListener(new RatingAnimationListener(tooltipHelper))
						.alpha(0)
						.setDuration(200)
						.start();

				// Update text
				MonsterDialog dialog = tooltipHelper.dialog;
				// The new title goes into dialog.title before the 200 ms fade starts, and the fade
				// listener gets the dialog itself; the view's text is not changed here.
				String thanks = tooltipHelper.context.getString(R.string.thanks);
				// A null or empty thanks string leaves the title as it was.
				if (thanks != null && !thanks.isEmpty()) {
					TextView textView = dialog.titleView;
					if (textView != null) {
						dialog.title = thanks;
						textView.animate()
								.setListener(new TextFadeListener(dialog))
								.alpha(0)
								.setDuration(200)
								.start();
					}
				}
				tooltipHelper.dialog.setPrimaryButton(
						tooltipHelper.context.getString(R.string.yes),
						new RateClickListener(tooltipHelper));
				tooltipHelper.dialog.setSecondaryButton(
						tooltipHelper.context.getString(R.string.not_now),
						new NotNowClickListener(tooltipHelper));
			} else {
				// Otherwise open the message screen with the given rating
				Intent intent = new Intent(tooltipHelper.context, MessageMonsterActivity.class);
				// Example: a 3-star rating opens the message screen with RATING_VALUE 3.
				intent.putExtra("RATING_VALUE", tooltipHelper.rating);
				tooltipHelper.context.startActivity(intent);
			}
		}
	}
}
