/*
 * Shows the app performance screen's introductory dialog with a Got it button. Each call builds a
 * new dialog on the activity's monster controller and stores it as downloadAnimator.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AppPerformanceMonsterDialogShower implements MonsterDialogCallback {

    public final AppPerformanceActivity activity;

    public AppPerformanceMonsterDialogShower(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        activity.downloadAnimator = new MonsterDialog(activity.monsterController);
        activity.downloadAnimator.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppPerformanceMonsterDialogTask reads this key. While the key is unset, that
                // task only schedules dismissRunnable; once it is set, the task goes on to its
                // grade-mode checks.
                PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_app_performance");
            }
        });
        activity.downloadAnimator.showText(
                activity.getString(R.string.monster_dialog_appperformance_title),
                activity.getString(R.string.monster_dialog_appperformance_message)
        );
    }
}
