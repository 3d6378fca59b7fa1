/*
 * Handles the welcome screen's accept-terms button by recording an analytics event and then asking
 * the activity's router to navigate with a true argument.
 */
package app.main.listeners;

import android.view.View;

import app.welcome.WelcomeRouter;

import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;

public class AcceptTermsClickListener implements View.OnClickListener {

    public final WelcomeActivity activity;

    public AcceptTermsClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The listener is detached first, so a second tap before navigation finishes cannot track
        // or navigate again.
        activity.letsGoButton.setOnClickListener(null);
        WelcomeRouter router = activity.router;
        router.analytics.trackEvent("welcome_activity", "clicked_button_to_accept_terms");
        router.navigate(true);
    }
}
