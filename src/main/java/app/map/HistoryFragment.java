/*
 * Shows saved speed test results for one timeframe in a vertical list whose rows can be swiped.
 * onCreateView wires up the views, the adapter and the time slider, then calls loadHistory, which
 * starts LoadHistoryTask with the current timeframeIndex. The task works out a cutoff time on a
 * background thread and queries the database. It then calls showResults, which posts
 * ShowResultsRunnable to the UI thread to swap presenters into the adapter and switch between the
 * list and the empty-state text. The task holds the fragment only weakly, and onPause and
 * onDestroyView clean up the adapter's items.
 */
package app.map;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.history.adapters.HistoryAdapter;
import app.database.HistoryDao;
import app.interfaces.TimeSliderChangeListener;
import app.model.SpeedTestResult;
import app.model.SpeedTestResultPresenter;
import app.network.format.ActivityNavigator;
import app.touch.SwipeCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentCallbacks;
import meteor.test.and.grade.internet.connection.speed.interfaces.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.interfaces.ResultCallbacks;
import meteor.test.and.grade.internet.connection.speed.utils.TimeUtils.Timeframe;

public class HistoryFragment extends Fragment implements TimeSliderChangeListener {

    /**
     * Handed to HistoryAdapter in onCreateView, so it has to be set before the view is created if
     * the adapter is to receive it.
     */
    public FragmentCallbacks formatter;
    /**
     * Stays null until onCreateView runs, which is why onPause and onDestroyView check it first.
     */
    public HistoryAdapter adapter;

    public TextView listHeaderText;
    public TextView noResultsText;

    public RecyclerView historyList;
    // index 2 selects the month timeframe in LoadHistoryTask
    public int timeframeIndex = 2;

    /**
     * May be called from a background thread, so the list is posted to the UI thread; nothing is
     * shown once getActivity() returns null.
     */
    public static void showResults(HistoryFragment fragment,
            List<SpeedTestResult> speedTestResults) {

        if (fragment.getActivity() != null) {
            fragment.getActivity().runOnUiThread(new ShowResultsRunnable(fragment, speedTestResults));
        }
    }

    public void loadHistory() {
        // Returns early when ActivityNavigator.isFragmentAlive reports false, so no database query
        // is started for a fragment that is not alive.
        if (!ActivityNavigator.isFragmentAlive(this)) {
            return;
        }

        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks rather than wait
        // behind them on the default serial executor; timeframeIndex goes in as the only argument.
        new LoadHistoryTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                timeframeIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View currentView =
                inflater.inflate(R.layout.fragment_history, container, false /* attachToRoot */);

        // The context is cast to FragmentHost on the next line, so a host that does not implement
        // it fails there with a ClassCastException.
        this.noResultsText = currentView.findViewById(R.id.tvNoResults);
        ((FragmentHost) getContext()).onFragmentCreated(this);

        historyList = currentView.findViewById(R.id.recyclerViewHistory);
        historyList.setLayoutManager(new LinearLayoutManager(getContext(),
                OrientationHelper.VERTICAL, false));

        TimeSlider timeSlider = currentView.findViewById(R.id.timeSlider);
        // The fragment itself is registered as the slider's TimeSliderChangeListener.
        timeSlider.setOnTimeSliderValueChange(this);

        listHeaderText = currentView.findViewById(R.id.tvHistoryListHeader);

        // The activity is cast to ResultCallbacks, so the host has to implement that interface as
        // well.
        adapter = new HistoryAdapter(formatter, (ResultCallbacks) getActivity());
        historyList.setAdapter(adapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new SwipeCallback(adapter, getActivity()));
        itemTouchHelper.attachToRecyclerView(historyList);

        // Loading starts only after the adapter exists, because ShowResultsRunnable later uses
        // fragment.adapter directly.
        loadHistory();

        return currentView;
    }

    @Override
    public void onPause() {
        // Each item's row reference (view) is cleared and the same list is passed back so the
        // adapter refreshes with no tasks attached.
        super.onPause();
        if (adapter != null) {
            List<SpeedTestResultPresenter> items = adapter.items;
            if (items != null) {
                // drop each item's reference before handing the list back to the adapter
                Iterator<SpeedTestResultPresenter> iterator = items.iterator();
                while (iterator.hasNext()) {
                    iterator.next().view = null;
                }
                adapter.updateItems(adapter.items);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyView() {
        // The rows' presenters go with the view, so their time-ago refreshes stop.
        super.onDestroyView();
        // The adapter is null if the view was never created.
        if (adapter != null) {
            adapter.cancelCallbacks(adapter.items);
        }
    }

    public static class LoadHistoryTask extends AsyncTask<Integer, Void, List<SpeedTestResult>> {

        /**
         * Weak, so a task that outlives the fragment does not keep it in memory; each step calls
         * get() and skips its work on null.
         */
        public WeakReference<HistoryFragment> activityRef;

        public LoadHistoryTask(HistoryFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public List<SpeedTestResult> doInBackground(Integer... integers) {
            String message = "doInBackground() called with: integers = [" + integers + "]";
            // Only the first argument is read; loadHistory always passes exactly one.
            Integer integer = integers[0];
            HistoryFragment fragment = activityRef.get();
            List<SpeedTestResult> speedTestResults = new ArrayList<>();
            if (fragment != null) {
                Timeframe timeframe;
                // 0 maps to DAY, 1 to WEEK and 2 to MONTH; every other value, including negative
                // ones, falls through to THREE_MONTHS.
                switch (integer) {
                    case 0:
                        timeframe = Timeframe.DAY;
                        break;
                    case 1:
                        timeframe = Timeframe.WEEK;
                        break;
                    case 2:
                        timeframe = Timeframe.MONTH;
                        break;
                    default:
                        timeframe = Timeframe.THREE_MONTHS;
                        break;
                }
                HistoryDao frontendDao = SpeedTestDatabase.getInstance(fragment.getContext())
                        .frontendDao();
                long currentTimeMillis = System.currentTimeMillis();
                long timeframeMilli;

                // for a one-day timeframe, start from local midnight instead of 24 hours back
                if (timeframe == Timeframe.DAY) {
                    Calendar c = Calendar.getInstance();
                    // Local wall-clock millis are the UTC time plus the zone and daylight offsets;
                    // for example, 22:30 UTC at UTC+2 with no DST becomes 00:30 local.
                    long millisToday =
                            (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET))
                                    + currentTimeMillis;

                    // Integer division truncates to whole local days, so timeframeMilli is the
                    // time since local midnight: 30 minutes, or 1,800,000 ms, at 00:30 local.
                    long inDaysToday = millisToday / DateUtils.DAY_IN_MILLIS;
                    long midnight = inDaysToday * DateUtils.DAY_IN_MILLIS;
                    timeframeMilli = millisToday - midnight;
                } else {
                    // Every other timeframe looks back a fixed length from now.
                    timeframeMilli = timeframe.getLengthMillis();
                }

                // For DAY this lands on local midnight expressed in UTC; in the example, 00:30 UTC
                // minus 30 minutes gives 22:00 UTC.
                long timeThreshold = currentTimeMillis - timeframeMilli;
                // If the fragment was already gone, the empty list created above is returned
                // instead.
                speedTestResults = frontendDao.getResultsSince(timeThreshold);
            }
            return speedTestResults;
        }

        @Override
        public void onPostExecute(List<SpeedTestResult> speedTestResults) {
            String message = "onPostExecute() called with: speedTestResults = ["
                    + speedTestResults + "]";
            super.onPostExecute(speedTestResults);

            HistoryFragment fragment = activityRef.get();
            // If the fragment has been collected, the results are dropped.
            if (fragment != null) {
                showResults(fragment, speedTestResults);
            }
        }
    }

    /**
     * Hands the loaded results to the list as presenters on the UI thread; with none, the "no
     * results" text shows instead of the list.
     */
    public static class ShowResultsRunnable implements Runnable {
        public final HistoryFragment fragment;
        public final List<SpeedTestResult> results;

        public ShowResultsRunnable(HistoryFragment fragment, List<SpeedTestResult> results) {
            this.fragment = fragment;
            this.results = results;
        }

        @Override
        public void run() {
            List<SpeedTestResultPresenter> presenters = new ArrayList<>();
            for (SpeedTestResult result : results) {
                presenters.add(new SpeedTestResultPresenter(result));
            }
            // Callbacks on the presenters being replaced are cancelled before the new list goes
            // in, the same cleanup onDestroyView does.
            fragment.adapter.cancelCallbacks(fragment.adapter.items);
            fragment.adapter.updateItems(presenters);
            boolean empty = presenters.isEmpty();
            // An empty list shows only the no-results text; otherwise the header and the list show
            // and the text is hidden.
            fragment.noResultsText.setVisibility(empty ? View.VISIBLE : View.GONE);
            fragment.listHeaderText.setVisibility(empty ? View.GONE : View.VISIBLE);
            fragment.historyList.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
    }
}
