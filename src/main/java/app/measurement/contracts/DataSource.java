/*
 * Supplies a cursor, network source and query, and takes progress updates per task.
 */
package app.measurement.contracts;

import android.database.Cursor;

import app.telephony.NetworkSource;

public interface DataSource {
    Cursor getCursor();
    NetworkSource getNetworkSource();
    void update(int percent, int task);
    String getQuery();
}
