/*
 * Shows the map tip in MainActivity's shared info dialog, creating the dialog on first use. Its
 * got-it button marks the dashboard dialog key as seen.
 */
package app.main.listeners;

import android.view.View;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

public class MapMonsterDialogStep implements MonsterDialogCallback {
	public final MainActivity mainActivity;

	public MapMonsterDialogStep(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void show() {
		// The dialog is created lazily and kept on the activity, so later steps reuse the same
		// dialog object.
		if (mainActivity.infoDialog == null) {
			mainActivity.infoDialog = new MonsterDialog(mainActivity.monsterDialogManager);
		}
		// The shared dialog gets its primary button before showText, so the button and its
		// seen-marking handler are set when the text appears.
		mainActivity.infoDialog.setPrimaryButton(mainActivity.getString(R.string.got_it), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_dashboard");
			}
		});

		mainActivity.infoDialog.showText(mainActivity.getString(R.string.monster_dialog_title_map), mainActivity.getString(R.string.monster_dialog_map_message));
	}
}
