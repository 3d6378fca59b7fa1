package app.map;

import android.os.AsyncTask;

import app.database.HistoryDao;

/**
 * Works out the share of results measured on mobile data (connection type 0), 0 to 1, off the main
 * thread. With no results the share is NaN, which the stats show as 0% for both cell and wifi.
 */
public class CellWifiRatioTask extends AsyncTask<Void, Void, Float> {
    public final HistoryDao historyDao;
    public final FloatValueCallback callback;

    public CellWifiRatioTask(HistoryDao historyDao, FloatValueCallback callback) {
        this.historyDao = historyDao;
        this.callback = callback;
    }

    @Override
    protected Float doInBackground(Void... voids) {
        return (float) historyDao.getCountByConnectionType(0) / historyDao.getCount();
    }

    @Override
    protected void onPostExecute(Float ratio) {
        callback.onFloatValue(ratio);
    }
}
