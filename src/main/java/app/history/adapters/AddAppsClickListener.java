/*
 * Handles a tap on the add-apps tile: when the adapter has a click listener, it logs an analytics
 * event and opens the app chooser from the speed-test fragment under request code 0, so the
 * fragment gets the chosen result.
 */
package app.history.adapters;

import android.content.Intent;
import android.view.View;

import app.map.SpeedTestFragment.HistoryFragmentAddListener;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class AddAppsClickListener implements View.OnClickListener {
	public final PerformanceAdapter adapter;

	public AddAppsClickListener(PerformanceAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		if (adapter.clickListener != null) {
			// The adapter's listener must be a HistoryFragmentAddListener, or this cast throws.
			HistoryFragmentAddListener addAppsListener = (HistoryFragmentAddListener) adapter.clickListener;
			Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_and_button_in_list");
			addAppsListener.speedTestFragment.startActivityForResult(new Intent(addAppsListener.speedTestFragment.getContext(), AppChooserActivity.class), 0);
		}
	}
}
