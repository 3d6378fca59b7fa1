/*
 * Decides where the welcome screen goes from two stored flags: first launch, and whether the
 * agreement screen was seen. routeOnStart either forwards at once to the main screen or shows the
 * welcome layout. navigate starts the main or agreement activity and finishes the welcome one.
 * Both methods cast the view to WelcomeActivity, so it must be one.
 */
package app.welcome;

import android.content.Intent;
import android.view.View;

import app.network.format.ActivityNavigator;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.WelcomeActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class WelcomeRouter {

    public final WelcomeView view;
    public final WelcomeState state;
    public final Analytics analytics;

    public WelcomeRouter(WelcomeView welcomeActivity, WelcomeState state, Analytics analytics) {
        this.view = welcomeActivity;
        this.state = state;
        this.analytics = analytics;
    }

    public void routeOnStart() {

        boolean isFirstTimeLaunch = state.preferences.isFirstTimeLaunch();
        boolean hasSeenAgreement = state.preferences.hasSeenAgreementActivity(state.context);
        // Example: a later launch with the agreement seen goes to main; every other combination
        // shows the welcome layout instead of loading.
        boolean shouldRouteToMain = !isFirstTimeLaunch && hasSeenAgreement;

        if (shouldRouteToMain) {
            navigate(false);
        } else {
            WelcomeActivity view = (WelcomeActivity) this.view;
            view.welcomeLayout.setVisibility(View.VISIBLE);
            view.loadingLayout.setVisibility(View.GONE);
        }
    }


    public final void navigate(boolean animate) {
        // Only two of the four flag combinations navigate; a first launch with the agreement seen,
        // or a later launch without it, leaves the screen as it is.
        if (!state.preferences.isFirstTimeLaunch() && state.preferences.hasSeenAgreementActivity(state.context)) {
            //launch main activity
            WelcomeActivity activity = (WelcomeActivity) view;

            Intent intent = new Intent(activity, MainActivity.class);
            ActivityNavigator.startActivity(activity, intent, true);
            // Finishing removes the welcome screen from the back stack, so Back does not return to
            // it.
            activity.finish();
        } else if (state.preferences.isFirstTimeLaunch() && !state.preferences.hasSeenAgreementActivity(state.context)) {
            //launch agreement activity
            WelcomeActivity activity = (WelcomeActivity) view;

            Intent intent = new Intent(activity, AgreementActivity.class);
            ActivityNavigator.startActivity(activity, intent, true);
            activity.finish();
        }
    }
}
