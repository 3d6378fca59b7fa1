package app.map;

import android.os.AsyncTask;

import app.database.HistoryDao;

/**
 * Counts the distinct places the results were measured at, off the main thread.
 */
public class PlaceCountTask extends AsyncTask<Void, Void, Long> {
    public final HistoryDao historyDao;
    public final LongValueCallback callback;

    public PlaceCountTask(HistoryDao historyDao, LongValueCallback callback) {
        this.historyDao = historyDao;
        this.callback = callback;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        return historyDao.getPlaceCount();
    }

    @Override
    protected void onPostExecute(Long count) {
        callback.onLongValue(count);
    }
}
