package app.telephony;

import android.database.sqlite.SQLiteDatabase;

/**
 * Gives the open database that a measurement's rows are stored in.
 */
public interface NetworkSource {
    SQLiteDatabase getDatabase();
}
