/*
 * Shows the history tab's introductory dialog through the main activity's shared infoDialog, which
 * is built on the monster dialog manager the first time it is needed.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class MainHistoryMonsterDialogShower implements MonsterDialogCallback {

    public final MainActivity activity;

    public MainHistoryMonsterDialogShower(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        if (activity.infoDialog == null) {
            activity.infoDialog = new MonsterDialog(activity.monsterDialogManager);
        }
        // infoDialog is shared with the main activity's other dialogs, so setting the primary
        // button here points Got it at the history key for this showing.
        activity.infoDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_history");
            }
        });
        activity.infoDialog.showText(
                activity.getString(R.string.monster_dialog_historytab_title),
                activity.getString(R.string.monster_dialog_historytab_message)
        );
    }
}
