/*
 * Binds saved speed-test results, each wrapped in a presenter, to a single header-row layout in a
 * RecyclerView. Each bind links the row holder and the presenter both ways, fills in the name,
 * relative time and overall grade, and sets a tap that opens the result's details. updateItems
 * swaps in a whole new list and redraws it. cancelCallbacks removes each old presenter's pending
 * refresher from its handler, so call it with the list being replaced before or after the swap.
 */
package app.history.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.HistoryRowCallback;
import app.listeners.HistoryAdapterCallback;
import app.model.SpeedTestResultPresenter;
import app.model.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentCallbacks;
import meteor.test.and.grade.internet.connection.speed.interfaces.ResultCallbacks;

import app.sdk.helpers.AppContextHolder;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HistoryAdapterCallback {
	public List<SpeedTestResultPresenter> items;
	public FragmentCallbacks host;
	public ResultCallbacks dataSource;


	public HistoryAdapter(FragmentCallbacks host, ResultCallbacks dataSource) {
		this.items = new ArrayList<SpeedTestResultPresenter>();

		if (this.items == null) {
			this.items = new ArrayList<SpeedTestResultPresenter>();
		}

		this.host = host;
		this.dataSource = dataSource;
	}

	@Override
	public int getItemCount() {
		// A null list and an empty list both give 0 rows.
		return this.items != null && !this.items.isEmpty() ? this.items.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates HistoryHeaderViewHolder.
		HistoryHeaderViewHolder historyRow = (HistoryHeaderViewHolder) holder;
		SpeedTestResultPresenter item = items.get(position);
		// A row whose presenter or result is null is left unbound, keeping what a recycled holder
		// last showed.
		if (item != null && item.result != null) {
			SpeedTestResult historyItem = item.result;
			// The two-way link lets code holding the presenter reach the row now showing it; a
			// recycled holder is relinked here to its new item.
			historyRow.item = item;
			item.view = historyRow;
			historyRow.nameEdit.setText(historyItem.name);
			historyRow.nameView.setText(historyRow.item.result.name);
			historyRow.timeAgoView.setText(historyRow.item.shownTime);
			historyRow.performanceView.setPerformance(historyRow.item.overallPerformance);
			historyRow.headerLayout.setOnClickListener(new SpeedtestDetailsClickListener(historyRow, item));
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the application context rather than the parent's, and with attachToRoot
		// false, because RecyclerView attaches the view itself.
		View convertView = LayoutInflater.from(Application.getAppContext()).inflate(R.layout.history_row_header, parent, false);
		return new HistoryHeaderViewHolder(convertView, host);
	}

	/**
	 * Entries where the handler or the refresher is null are skipped; a null list or a null
	 * element throws.
	 */
	public final void cancelCallbacks(List<SpeedTestResultPresenter> oldItems) {
		for (SpeedTestResultPresenter i : oldItems) {
			if (i.handler != null && i.refresher != null) {
				i.handler.removeCallbacks(i.refresher);
			}
		}
	}

	/**
	 * The list reference is stored as given, so later changes to newItems show on the next bind.
	 */
	public final void updateItems(List<SpeedTestResultPresenter> newItems) {
		this.items = newItems;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/**
	 * Holder for one result row; it also carries the host, which the details click needs, and the
	 * presenter bound last.
	 */
	public static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder implements HistoryRowCallback {
		public EditText nameEdit;
		public TextView nameView;
		public TextView timeAgoView;
		public CircularTextView performanceView;
		public RelativeLayout headerLayout;
		public FragmentCallbacks host;
		public SpeedTestResultPresenter item;


		public HistoryHeaderViewHolder(View itemView, FragmentCallbacks host) {
			super(itemView);
			LinearLayout layoutRow = (LinearLayout) itemView.findViewById(R.id.layoutRow);
			this.nameEdit = (EditText) itemView.findViewById(R.id.etName);
			this.nameView = (TextView) itemView.findViewById(R.id.tvName);
			this.timeAgoView = (TextView) itemView.findViewById(R.id.tvTimeAgo);
			this.performanceView = (CircularTextView) itemView.findViewById(R.id.ctvPerformance);
			this.headerLayout = (RelativeLayout) itemView.findViewById(R.id.layoutHistoryRowHeader);
			this.host = host;

			// Both name views get the same gravity: END in right-to-left layouts, START otherwise,
			// each centred vertically.
			boolean isRTL = AppContextHolder.isRtlLayout(Application.getAppContext());
			if (isRTL) {
				nameEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
				nameView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			} else {
				nameEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
				nameView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			}

		}
	}
}
