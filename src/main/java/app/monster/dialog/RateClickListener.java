package app.monster.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class RateClickListener implements View.OnClickListener {

    public final RatingView ratingView;

    public RateClickListener(RatingView ratingView) {
        this.ratingView = ratingView;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate_5_stars", "go_to_google_play", ratingView.rating);
        Context context = ratingView.context;
        // The page is chosen by the package name of RatingView's context, so the intent targets
        // whichever app package is running.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
            Analytics.INSTANCE.trackEvent("monster_rate_view", "monster_dialog_rate", "user_has_rated", ratingView.rating);
            // The flag is written only after startActivity returns without
            // ActivityNotFoundException. apply() saves it in the background.
            PreferencesManager.getInstance().getPreferences().edit().putBoolean("pref_monster_dialog_rated", true).apply();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }
}
