/*
 * When run, restarts the speed-test fragment's start flow; it does nothing while MainActivity's
 * fragment field is still null.
 */
package app.main.listeners;

import app.map.SpeedTestFragment;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class FragmentRefreshRunnable implements Runnable {
	public final MainActivity mainActivity;

	public FragmentRefreshRunnable(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void run() {
		SpeedTestFragment speedtestFragment = mainActivity.speedtestFragment;
		if (speedtestFragment != null) {
			speedtestFragment.runStartFlow();
		}
	}
}
