/*
 * Makes sure the chooser's shared dialog exists, then decides whether to schedule the activity's
 * refresh task. The task is posted on the activity's handler two seconds later, but only while the
 * app-chooser preference flag is still false.
 */
package app.main.listeners;

import android.content.SharedPreferences;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AppChooserMonsterDialogTask implements MonsterDialogCallback {

    public final AppChooserActivity activity;

    public AppChooserMonsterDialogTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        if (activity.chooserHelper == null) {
            activity.chooserHelper = new MonsterDialog(activity.chooserPresenter);
        }
        SharedPreferences sharedPreferences = PreferencesManager.getInstance().getPreferences();
        // A missing key reads as false, so a first run takes the scheduling path.
        boolean appChooser = sharedPreferences.getBoolean("pref_monster_dialog_app_chooser", false);
        if (!appChooser) {
            activity.handler.postDelayed(activity.refreshTask, 2000);
        }
    }
}
