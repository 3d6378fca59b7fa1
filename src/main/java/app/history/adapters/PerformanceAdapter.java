/*
 * Shows app tiles, each an AppPerformance with its icon, name and grade, plus an add-apps tile for
 * any other item. setHistoryResults picks the newest saved result as the summary and turns grade
 * display on or off, and each bind evaluates its app against that summary. onCreateViewHolder
 * sizes tiles from the parent width so that 2.8 fit across. Taps go to
 * PerformanceItemClickListener or AddAppsClickListener, both of which read this adapter's listener
 * fields.
 */
package app.history.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.SpeedTestResult;
import app.performance.AppPerformance;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public class PerformanceAdapter extends RecyclerView.Adapter {
	public List<Object> items;
	public PerformanceClickListener clickListener;
	public Context context;
	public SpeedTestResult performanceSummary;
	public PerformanceRowListener rowListener;
	/**
	 * Stays -1 until the constructor sets it; it is the layout inflated for every tile.
	 */
	public int layoutResId = -1;
	public boolean showPerformance = false;
	/**
	 * Width shared among tiles; zero or less keeps the layout's own width.
	 */
	public int parentWidth = -1;
	/** Whether the speed-test tab's refresh row is hidden (the tab sets it after the app chooser). */
	public boolean isRefreshHidden = true;
	private List<SpeedTestResult> historyResults;

	public List<SpeedTestResult> getHistoryResults() {
		return historyResults;
	}

	/** The saved results, newest first; the tiles then show their grades for the newest one. */
	public void setHistoryResults(List<SpeedTestResult> results) {
		historyResults = results;
		// Example: results [r2, r1] give summary r2 with grades shown; null or an empty list
		// clears the summary and hides the grades.
		performanceSummary = results == null || results.isEmpty() ? null : results.get(0);
		showPerformance = performanceSummary != null;
	}


	public PerformanceAdapter(int layoutResId, Context context, int parentWidth) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.parentWidth = parentWidth;
	}

	@Override
	public int getItemCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		PerformanceViewHolder performanceViewHolder = (PerformanceViewHolder) holder;
		// Only positions 0 to 6 are bound; any later tile keeps its inflated or recycled content.
		if (position >= 0 && position <= 6) {
			Object listItem = this.items.get(position);
			if (listItem instanceof AppPerformance) {
				AppPerformance appPerformance = (AppPerformance) listItem;
				if (appPerformance != null) {
					performanceViewHolder.nameView.setText(appPerformance.appName);
					int iconResId = appPerformance.getIconResId(this.context);
					performanceViewHolder.logoView.setImageResource(iconResId);
					performanceViewHolder.logoView.setBackgroundResource(R.drawable.shape_circle_white);
					performanceViewHolder.itemView.setTag(appPerformance);
					// INVISIBLE rather than GONE keeps the grade's space, so tiles with and
					// without grades keep the same layout.
					performanceViewHolder.performanceView.setVisibility(this.showPerformance ? View.VISIBLE : View.INVISIBLE);
					// With no summary the grade view keeps its old value, hidden by the line
					// above.
					if (this.performanceSummary != null) {
						performanceViewHolder.performanceView.setPerformance(appPerformance.evaluate(this.performanceSummary));
					}

					// The listener captures the position at bind time.
					performanceViewHolder.backgroundView.setOnClickListener(new PerformanceItemClickListener(this, performanceViewHolder, position));
				}
			} else {
				performanceViewHolder.nameView.setText(R.string.add_apps);
				performanceViewHolder.performanceView.setVisibility(View.INVISIBLE);
				performanceViewHolder.logoView.setImageResource(R.drawable.plus);
				performanceViewHolder.logoView.setBackgroundResource(R.drawable.circle_transparent_white_border);
				performanceViewHolder.backgroundView.setOnClickListener(new AddAppsClickListener(this));
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View convertView = LayoutInflater.from(parent.getContext()).inflate(this.layoutResId, parent, false);
		int width = this.parentWidth;
		// Example: parentWidth 1080 gives (int)(1080 / 2.8f) = 385 px per tile. Sizing is skipped
		// if the view has no R.id.linearLayout child or that child has no params, and the cast
		// throws if its params are not LinearLayout params.
		if (width > 0) {
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
			if (layout != null) {
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layout.getLayoutParams();
				if (layoutParams != null) {

					// We show 2.8 columns
					float COLUMNS_NUMBER = 2.8f;

					int cellWidth = (int) (width / COLUMNS_NUMBER);
					layoutParams.width = cellWidth;
					layout.setLayoutParams(layoutParams);
				}
			}
		}

		return new PerformanceViewHolder(convertView);
	}

	/**
	 * Both interfaces have no methods; the click listeners cast these fields to the fragment's
	 * concrete listener classes.
	 */
	public interface PerformanceClickListener {
	}

	public interface PerformanceRowListener {
	}

	public static class PerformanceViewHolder extends RecyclerView.ViewHolder {
		public ImageView logoView;
		public TextView nameView;
		public View backgroundView;
		public CircularTextView performanceView;

		public PerformanceViewHolder(View itemView) {
			super(itemView);
			this.logoView = itemView.findViewById(R.id.ivAppLogo);
			this.nameView = itemView.findViewById(R.id.tvName);
			this.backgroundView = itemView.findViewById(R.id.background);
			this.performanceView = itemView.findViewById(R.id.ctvPerformance);
		}
	}
}
