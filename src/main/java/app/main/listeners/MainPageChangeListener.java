/*
 * Reports a screen view to analytics each time the main pager selects a page, mapping pages 0 to 3
 * to the speed-test, map-and-stats, coverage and history screens. Any other position reports
 * nothing, and scroll events are ignored.
 */
package app.main.listeners;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class MainPageChangeListener implements ViewPager.OnPageChangeListener {
	public final Activity activity;


	public MainPageChangeListener(MainActivity mainActivity, Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// This mapping must follow the pager's tab order; if the tabs are reordered, the wrong
		// screen name gets reported.
		if (position == 0) {
			Analytics.INSTANCE.reportScreenView(activity, "speedtest_fragment");
		} else if (position == 1) {
			Analytics.INSTANCE.reportScreenView(activity, "map_and_stats_fragment");
		} else if (position == 2) {
			Analytics.INSTANCE.reportScreenView(activity, "coverage_fragment");
		} else if (position == 3) {
			Analytics.INSTANCE.reportScreenView(activity, "history_fragment");
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
