/*
 * Opens the details screen for one history row's result when its header is tapped. It passes the
 * result id as SPEEDTEST_ID and starts the screen from the host activity under request code 4000,
 * so the result returns to that activity. Navigation preparation runs first, even when the host is
 * null and nothing opens.
 */
package app.history.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.model.SpeedTestResultPresenter;
import app.network.format.ActivityNavigator;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentCallbacks;

public class SpeedtestDetailsClickListener implements View.OnClickListener {
	public final HistoryAdapter.HistoryHeaderViewHolder historyRow;
	public final SpeedTestResultPresenter item;

	public SpeedtestDetailsClickListener(HistoryAdapter.HistoryHeaderViewHolder historyHeaderViewHolder, SpeedTestResultPresenter speedTestResultPresenter) {
		this.historyRow = historyHeaderViewHolder;
		this.item = speedTestResultPresenter;
	}

	@Override
	public void onClick(View v) {
		ActivityNavigator.beforeNavigation(v);
		HistoryAdapter.HistoryHeaderViewHolder viewHolder = historyRow;
		SpeedTestResultPresenter resultPresenter = item;
		FragmentCallbacks fragmentCallbacks = viewHolder.host;
		if (fragmentCallbacks != null) {
			// The host must be an activity (MainActivity); any other FragmentCallbacks throws here.
			Activity mainActivity = (Activity) fragmentCallbacks;
			Intent intent = new Intent(mainActivity, TestDetailsActivity.class);
			// The id comes from the presenter captured at bind time, so the row opens the result
			// it showed when it was bound.
			intent.putExtra("SPEEDTEST_ID", resultPresenter.result.id);
			mainActivity.startActivityForResult(intent, 4000);
		}
	}
}
