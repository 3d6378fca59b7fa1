package app.main.listeners;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Keeps the activity for navigation menu handling; no methods are overridden here.
 */
public class MainNavigationListener implements NavigationView.OnNavigationItemSelectedListener {
	public final MainActivity mainActivity;

	public MainNavigationListener(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

}
