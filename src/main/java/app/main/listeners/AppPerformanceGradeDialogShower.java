/*
 * Builds and shows the grade-experience invitation on the app performance screen, with a
 * don't-show-again checkbox inflated as the extension view. Joining turns the meteoric experience
 * preference on, leaves grade mode, refreshes the fragments, and chains into the grade-this-app
 * dialog through the activity's dialog queue. Declining turns the preference off, then either
 * marks the dialog seen or only refreshes the fragments, depending on the checkbox.
 */
package app.main.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.monster.dialog.GradingDialogQueue;
import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AppPerformanceGradeDialogShower implements MonsterDialogCallback {

    public final AppPerformanceActivity activity;

    public AppPerformanceGradeDialogShower(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // Every call makes a new dialog on the activity's monster controller, which replaces
        // whatever uploadAnimator held before.
        activity.uploadAnimator = new MonsterDialog(activity.monsterController);
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The checkbox layout is inflated with a null parent, and showWithExtension below receives
        // it as the extension view.
        View dontShowAgain = inflater.inflate(R.layout.monster_extension_dont_show_again_checkbox, null);
        // The secondary button's listener captures this checkbox and reads its state at click
        // time, not here.
        CheckBox checkBox = dontShowAgain.findViewById(R.id.cbDontShowAgain);

        activity.uploadAnimator.setPrimaryButton(activity.getString(R.string.meteor_grading_programme_dialog_join), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesManager.getInstance().setMeteoricExperienceOn(true);
                activity.gradeMode = false;
                AppPerformanceActivity.refreshFragments(activity);
                Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster",
                        "show_grade_experience_button_dialog");
                GradingDialogQueue queue = activity.monsterController;
                AppPerformanceGradeThisAppDialogShower shower = new AppPerformanceGradeThisAppDialogShower(activity);
                // Runs now if the monster view is ready, otherwise once it becomes ready
                queue.pendingStep = shower;
                if (queue.ready) {
                    shower.show();
                }
            }
        });
        activity.uploadAnimator.setSecondaryButton(activity.getString(R.string.meteor_grading_programme_dialog_not_interested), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the box is checked, the grade-experience key is marked seen and grade mode
                // ends; AppPerformanceMonsterDialogTask reads that key and keeps grade mode off.
                // When it is unchecked, grade mode is left as it is and the fragments are redrawn.
                if (checkBox.isChecked()) {
                    PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_grade_experience");
                    activity.gradeMode = false;
                } else {
                    AppPerformanceActivity.refreshFragments(activity);
                }
                // This runs on both branches, so declining always turns the meteoric experience
                // off.
                PreferencesManager.getInstance().setMeteoricExperienceOn(false);
            }
        });
        activity.uploadAnimator.showWithExtension(
                activity.getString(R.string.grade_experience_dialog_title),
                activity.getString(R.string.meteor_grading_programme_dialog_explanation),
                dontShowAgain);
    }
}
