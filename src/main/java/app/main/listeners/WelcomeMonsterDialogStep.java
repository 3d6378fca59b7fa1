package app.main.listeners;

import android.view.View;

import app.callbacks.MonsterDialogCallback;
import app.monster.dialog.MonsterDialog;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * Chooses which first-run step to show: welcome text, an automatic speedtest start, or a delayed
 * run tip.
 */
public class WelcomeMonsterDialogStep implements MonsterDialogCallback {
	public final MainActivity mainActivity;

	public WelcomeMonsterDialogStep(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void show() {
		// The dialog is created lazily and shared through the activity with the other dialog
		// steps.
		if (mainActivity.infoDialog == null) {
			mainActivity.infoDialog = new MonsterDialog(mainActivity.monsterDialogManager);
		}
		if (mainActivity.infoDialog.isShowing()) {
			// If the dialog is already shown, do nothing
			return;
		}
		// The welcome flag is false until the got-it button is pressed, so the welcome keeps
		// showing until then.
		if (PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false) == false) {
			// Step 1: Welcome dialog
			mainActivity.infoDialog.setPrimaryButton(mainActivity.getString(R.string.got_it), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PreferencesManager.getInstance().markDialogSeen("pref_monster_dialog_welcome");
					if (mainActivity.speedtestFragment != null && mainActivity.currentTab == 0) {
						// If we are on speedtest tab, run speedtest
						mainActivity.speedtestFragment.runStartFlow();
					}
				}
			});

			// getAndSet makes only the first caller schedule the welcome text, even if show runs
			// again during the 2000 ms delay.
			if (!mainActivity.busyFlag.getAndSet(true)) {
				mainActivity.handler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								mainActivity.infoDialog.showText(mainActivity.getString(R.string.monster_dialog_title_presentation), mainActivity.getString(R.string.monster_dialog_message_presentation));
							}
						}, 2000
				);
			}
		} else if (PreferencesManager.getInstance().isMonsterTipsEnabled()) {
			// A new test starts automatically only on tab 0 and only after the previous one has
			// finished.
			if (mainActivity.speedtestFragment != null && mainActivity.currentTab == 0) {
				// If we are on speedtest tab, run speedtest
				if (mainActivity.speedtestStatus == MainActivity.SpeedtestStatus.FINISHED) {
					// Only if current speedtest is already finished
					mainActivity.speedtestFragment.runStartFlow();
				}
			}
		} else {

			// If tips are not enabled, show a Tip to start speedtest if not started
			if (PreferencesManager.getInstance().isMonsterTipsEnabled() == false
					&& PreferencesManager.getInstance().getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false) == false) {
				// Checked again after 500 ms, since a test may have started in the meantime.
				mainActivity.handler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								// If speedtest is not started, show the "run speedtest" tip
								if (mainActivity.speedtestStatus == MainActivity.SpeedtestStatus.READY) {
									mainActivity.monsterDialogManager.showRunSpeedtestTip();
								}
							}
						}, 500
				);
			}
		}
	}
}
