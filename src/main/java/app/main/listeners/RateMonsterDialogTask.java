/*
 * Shows the rate dialog on the main activity's infoDialog, with a rating view as its extension and
 * Not now and Rate buttons, and stores when the user was asked. infoDialog must already exist,
 * because it is used here without a null check.
 */
package app.main.listeners;

import android.widget.Button;

import app.monster.dialog.RatingView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class RateMonsterDialogTask implements Runnable {

    public final MainActivity activity;

    public RateMonsterDialogTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The rating view is built with infoDialog and stored on the activity before the buttons
        // are set.
        activity.ratingView = new RatingView(activity, activity.infoDialog);
        activity.infoDialog.setSecondaryButton(
                activity.getResources().getString(R.string.not_now),
                new RateSkippedClickListener(activity)
        );
        activity.infoDialog.setPrimaryButton(
                activity.getResources().getString(R.string.rate),
                new MonsterRateClickListener(activity)
        );
        // Rate starts disabled with a gray border. The null check skips this step when the dialog
        // holds no primary button view.
        Button button = activity.infoDialog.primaryButton;
        if (button != null) {
            button.setBackgroundResource(R.drawable.button_gray_border_transparent_selector);
            button.setEnabled(false);
        }
        activity.infoDialog.showWithExtension(
                activity.getString(R.string.monster_rate_title),
                "",
                activity.ratingView.rootView
        );
        PreferencesManager mgr = PreferencesManager.getInstance();
        // The time is saved in milliseconds under the rate-asked key, and apply() writes it
        // asynchronously.
        long currentTime = System.currentTimeMillis();
        mgr.getPreferences().edit().putLong("pref_monster_dialog_rate_asked_time", currentTime).apply();
    }
}
