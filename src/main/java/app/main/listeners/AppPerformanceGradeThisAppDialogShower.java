/*
 * Shows the grade-this-app explanation. It is anchored to the selected app's button when a
 * fragment for that package exists, and shown as plain text otherwise.
 */
package app.main.listeners;

import android.view.View;
import android.widget.Button;

import app.map.AppPerformanceFragment;
import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.DialogText;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AppPerformanceGradeThisAppDialogShower implements MonsterDialogCallback {

    public final AppPerformanceActivity activity;

    public AppPerformanceGradeThisAppDialogShower(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // A fresh dialog replaces the activity's uploadAnimator. Its Got it button marks the
        // grade-experience key as seen, the same key the invitation's don't-show-again checkbox
        // sets.
        activity.uploadAnimator = new MonsterDialog(activity.monsterController);
        activity.uploadAnimator.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_grade_experience");
            }
        });
        // With no fragments nothing is shown, even though the new dialog has already been created
        // and stored.
        if (activity.fragments.isEmpty()) {
            return;
        }
        Button button = null;
        // The loop picks the first fragment whose package name equals the selected package. A null
        // selection matches none and falls through to the text form.
        for (AppPerformanceFragment fragment : activity.fragments) {
            if (activity.selectedPackage != null && activity.selectedPackage.equals(fragment.appPerformance.packageName)) {
                button = fragment.button;
                break;
            }
        }
        if (button != null) {
            // The title and explanation are attached to the button as a DialogText tag before that
            // button is passed to showForView as the anchor.
            button.setTag(new DialogText(
                    activity.getString(R.string.grade_experience_grade_this_app),
                    activity.getString(R.string.grade_experience_dialog_explanation))
            );
            activity.uploadAnimator.showForView(button, false);
        } else {
            activity.uploadAnimator.showText(
                    activity.getString(R.string.grade_experience_grade_this_app),
                    activity.getString(R.string.grade_experience_dialog_explanation));
        }
    }
}
