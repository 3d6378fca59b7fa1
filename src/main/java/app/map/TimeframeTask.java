package app.map;

import android.os.AsyncTask;

import java.util.List;

import app.database.HistoryDao;
import app.model.SpeedTestResult;

/**
 * Loads the results measured since a time (newest first) off the main thread.
 */
public class TimeframeTask extends AsyncTask<Void, Void, List<SpeedTestResult>> {
    public final HistoryDao historyDao;
    public final ResultsCallback callback;
    public final long since;

    public TimeframeTask(HistoryDao historyDao, ResultsCallback callback, long since) {
        this.historyDao = historyDao;
        this.callback = callback;
        this.since = since;
    }

    @Override
    protected List<SpeedTestResult> doInBackground(Void... voids) {
        return historyDao.getResultsSince(since);
    }

    @Override
    protected void onPostExecute(List<SpeedTestResult> results) {
        callback.onResults(results);
    }
}
