/*
 * Decides what follows the app performance intro dialog and sets the activity's grade mode. While
 * the intro key is unset, it only schedules dismissRunnable two seconds later. After that, grade
 * mode turns on, with dismissRunnable scheduled again, only when no downloadAnimator is showing,
 * the grade-experience key is unset and the database holds at least two frontend records. Every
 * other path sets grade mode off.
 */
package app.main.listeners;

import android.content.SharedPreferences;

import app.callbacks.MonsterDialogCallback;

import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AppPerformanceMonsterDialogTask implements MonsterDialogCallback {

    public final AppPerformanceActivity activity;

    public AppPerformanceMonsterDialogTask(AppPerformanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        if (!PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_app_performance", false)) {
            activity.handler.postDelayed(activity.dismissRunnable, 2000);
            return;
        }
        if (activity.downloadAnimator == null || !activity.downloadAnimator.isShowing()) {
            SharedPreferences sharedPreferences = PreferencesManager.getInstance().getPreferences();
            boolean userAlreadyProcessedInfo = sharedPreferences.getBoolean("pref_monster_dialog_grade_experience", false);
            // With the key unset, a count of 1 gives false here and grade mode off, while a count
            // of 2 turns grade mode on.
            if (!userAlreadyProcessedInfo && SpeedTestDatabase.getInstance(activity).frontendDao().getCount() >= 2) {
                activity.gradeMode = true;
                activity.handler.postDelayed(activity.dismissRunnable, 2000);
            } else {
                activity.gradeMode = false;
            }
        } else {
            activity.gradeMode = false;
        }
    }
}
