/*
 * Inserts a SpeedTestResult into history on a background thread, writes the returned row id back
 * into that same object, and passes it to the listener on the main thread.
 */
package app.speedtest.task

import android.os.AsyncTask
import app.database.HistoryDao
import app.model.SpeedTestResult

class SpeedTestResultSaveTask(
        private var result: SpeedTestResult?,
        private var listener: ResultListener?,
        private val historyDao: HistoryDao
) : AsyncTask<Void, Void, SpeedTestResult>() {


    override fun doInBackground(vararg voids: Void): SpeedTestResult? {
        val result = this.result ?: return null
        val id = historyDao.insert(result)
        // Storing the id here means the listener gets the result together with its database id.
        result.id = id
        return result
    }

    override fun onPostExecute(speedTestResult: SpeedTestResult?) {
        // Skips the listener if doInBackground returned null, i.e. when no result was given.
        speedTestResult?.let { listener?.onResult(it) }
    }

    interface ResultListener {
        fun onResult(result: SpeedTestResult)
    }
}
