/*
 * Opens the per-app performance screen when an app tile is tapped, as long as the adapter has a
 * click listener set. It first checks that the newest row in the results database is the test the
 * speed-test fragment last ran, by comparing the fragment's lastTestTimeMillis with that row's id;
 * if they differ, or there is no row, it shows a snackbar instead. The intent carries the tapped
 * position. On API 21 and up, the tile's icon and name become shared elements of a scene
 * transition.
 */
package app.history.adapters;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.map.SpeedTestFragment;
import app.map.SpeedTestFragment.HistoryFragmentPerformanceListener;
import app.model.SpeedTestResult;
import app.performance.AppPerformance;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class PerformanceItemClickListener implements View.OnClickListener {
	public final PerformanceAdapter.PerformanceViewHolder holder;
	public final PerformanceAdapter adapter;
	public final int position;

	public PerformanceItemClickListener(PerformanceAdapter adapter, PerformanceAdapter.PerformanceViewHolder holder, int position) {
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.clickListener != null) {
			View logoView = holder.logoView;
			View nameView = holder.nameView;
			// rowListener must be a HistoryFragmentPerformanceListener, or this cast throws; its
			// fragment supplies the items, context and views.
			HistoryFragmentPerformanceListener clickedListener = (HistoryFragmentPerformanceListener) adapter.rowListener;
			SpeedTestFragment listenerFragment = clickedListener.speedTestFragment;
			List<Object> items = listenerFragment.appListAdapter.items;
			// getLastResult returns null when the results table is empty.
			SpeedTestResult latestResult = SpeedTestDatabase.getInstance(listenerFragment.getContext()).frontendDao().getLastResult();
			// Example: lastTestTimeMillis 1000 with a newest row id of 1000 opens the screen,
			// while a newest row id of 900 shows the snackbar.
			if (latestResult == null || clickedListener.speedTestFragment.lastTestTimeMillis != latestResult.id) {
				// No history yet with test and apps
				Snackbar.make(clickedListener.speedTestFragment.appRecyclerView, R.string.no_speed_test_results_in_history, Snackbar.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(clickedListener.speedTestFragment.getContext(), AppPerformanceActivity.class);
				// The screen receives the adapter position, not an app identifier.
				intent.putExtra("extra_item_nr", position);
				if (position > 0 && position < items.size()) {
					Object clickedItem = items.get(position);
					if (clickedItem instanceof AppPerformance) {
						AppPerformance performance = (AppPerformance) clickedItem;
						Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_to_view_performance", performance.appName, position);
					}
				}

				if (Build.VERSION.SDK_INT >= 21) {
					// Indexing the names by position makes each tile's pair unique; the opened
					// screen must use the same names for the views to match.
					logoView.setTransitionName("Icon_" + position);
					nameView.setTransitionName("Name_" + position);
					// The androidx pairs are copied into android.util.Pair because
					// ActivityOptions.makeSceneTransitionAnimation takes the platform type.
					androidx.core.util.Pair<View, String> namePair = new androidx.core.util.Pair<>(logoView, logoView.getTransitionName());
					String transitionName = nameView.getTransitionName();
					androidx.core.util.Pair<View, String> transitionPair = new androidx.core.util.Pair<>(nameView, transitionName);
					clickedListener.speedTestFragment.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(clickedListener.speedTestFragment.getActivity(), Pair.create(namePair.first, namePair.second), Pair.create(transitionPair.first, transitionPair.second)).toBundle());
				} else {
					// A null options bundle starts the activity with no transition.
					clickedListener.speedTestFragment.startActivity(intent, null);
				}
			}
		}
	}
}
