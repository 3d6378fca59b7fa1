/*
 * Shows the app chooser's introductory dialog on the activity's shared chooserHelper, which is
 * created on the chooser presenter only when it is still null and reused otherwise.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class AppChooserMonsterDialogShower implements MonsterDialogCallback {

    public final AppChooserActivity activity;

    public AppChooserMonsterDialogShower(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // Lazy creation keeps one dialog per activity, so the dialog task and this shower work on
        // the same instance.
        if (activity.chooserHelper == null) {
            activity.chooserHelper = new MonsterDialog(activity.chooserPresenter);
        }
        activity.chooserHelper.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AppChooserMonsterDialogTask reads this same preference key when it decides
                // whether to post the refresh task.
                PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_app_chooser");
            }
        });
        activity.chooserHelper.showText(activity.getString(R.string.monster_dialog_appchooser_title), activity.getString(R.string.monster_dialog_appchooser_message));
    }
}
