package app.map;

import android.os.AsyncTask;

import app.database.HistoryDao;

/**
 * Counts the stored results off the main thread and hands the count to the callback.
 */
public class TestCountTask extends AsyncTask<Void, Void, Long> {
    public final HistoryDao historyDao;
    public final LongResultCallback callback;

    public TestCountTask(HistoryDao historyDao, LongResultCallback callback) {
        this.historyDao = historyDao;
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return historyDao.getCount();
    }

    @Override
    protected void onPostExecute(Long count) {
        callback.onLongResult(count);
    }
}
