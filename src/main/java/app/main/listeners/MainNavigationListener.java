/*
 * Turns drawer menu picks into analytics events and screen launches for MainActivity, whose
 * drawerLayout must already be set when an item is picked.
 */
package app.main.listeners;

import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.network.format.ActivityNavigator;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

/**
 * The drawer's menu: the settings (request 3000, after which MainActivity re-reads the swipe
 * settings) and the feedback screen; the drawer closes on any choice.
 */
public class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
	public final MainActivity mainActivity;

	public MainNavigationListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		mainActivity.drawerLayout.closeDrawers();
		if (item.getItemId() == R.id.navSettings) {
			Analytics.INSTANCE.trackEvent("main_activity", "drawer", "settings");
			mainActivity.startActivityForResult(new Intent(mainActivity, SettingsActivity.class), 3000);
			// Returning true marks the item as handled, which lets the navigation view show it as
			// selected.
			return true;
		} else if (item.getItemId() == R.id.navFeedback) {
			Analytics.INSTANCE.trackEvent("main_activity", "drawer", "feedback");
			ActivityNavigator.startActivity(mainActivity, new Intent(mainActivity, MessageMonsterActivity.class), true);
			// Feedback goes through ActivityNavigator with its flag set to true, rather than a
			// plain startActivity call.
			return true;
		}
		// Any other id is left unhandled, and returning false leaves the menu's selection
		// unchanged.
		return false;
	}
}
