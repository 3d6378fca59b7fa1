package app.map;

import android.os.AsyncTask;

import app.database.HistoryDao;
import app.model.SpeedTestResult;

/**
 * Loads the result with the fastest (BEST) or slowest (WORST) download off the main thread; null
 * when there is none.
 */
public class BestWorstTask extends AsyncTask<Void, Void, SpeedTestResult> {
    public final HistoryDao historyDao;
    public final PerformanceCallback callback;
    public final ResultOrder order;

    public BestWorstTask(HistoryDao historyDao, PerformanceCallback callback, ResultOrder order) {
        this.historyDao = historyDao;
        this.callback = callback;
        this.order = order;
    }

    @Override
    protected SpeedTestResult doInBackground(Void... voids) {
        return order == ResultOrder.BEST ? historyDao.getBestResult() : historyDao.getWorstResult();
    }

    @Override
    protected void onPostExecute(SpeedTestResult result) {
        callback.onPerformance(result);
    }
}
