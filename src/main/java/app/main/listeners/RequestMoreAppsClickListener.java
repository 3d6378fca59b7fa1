/*
 * After tracking the click, opens the message activity from the app chooser in request-more-apps
 * mode.
 */
package app.main.listeners;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class RequestMoreAppsClickListener implements View.OnClickListener {

    public final AppChooserActivity activity;

    public RequestMoreAppsClickListener(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("app_chooser_activity", "request_more_apps");
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        // The key and the value are the same string, so a receiver can check either the key's
        // presence or its value.
        intent.putExtra("INTENT_ACTION_REQUEST_MORE_APPS", "INTENT_ACTION_REQUEST_MORE_APPS");
        activity.startActivity(intent);
    }
}
