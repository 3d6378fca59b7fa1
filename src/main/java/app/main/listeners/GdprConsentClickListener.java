/*
 * Handles the consent button of the data-collection dialog. It closes the dialog, marks collection
 * as enabled on the activity, and then reports the choice in one of two ways.
 */
package app.main.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class GdprConsentClickListener implements View.OnClickListener {

    public final SettingsDataCollectionActivity activity;
    public final AlertDialog dialog;

    public GdprConsentClickListener(SettingsDataCollectionActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.dataCollectionEnabled = true;
        // When the screen was opened from the GDPR agreement flow, the choice goes back to the
        // caller as an EXTRAS_GDPR_RESULT result extra; otherwise the app's data service is told
        // directly.
        if (activity.fromGdprAgreement) {
            Intent intent = activity.getIntent();
            intent.putExtra("EXTRAS_GDPR_RESULT", activity.dataCollectionEnabled);
            activity.setResult(Activity.RESULT_OK, intent);
        } else {
            Application.getDataService().agreeToCollectData();
        }
    }
}
