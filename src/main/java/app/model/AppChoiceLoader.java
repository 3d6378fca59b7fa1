/*
 * Reads the app_choice row whose name matches an app's name and records whether it exists and what
 * position it holds. The constructor does the whole query synchronously through the DAO
 * implementation's database and leaves the result in the public fields.
 */
package app.model;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.database.AppChoiceDao;
import app.database.AppChoiceDao_Impl;
import app.performance.AppPerformance;

/**
 * Looks up the stored position chosen for an app, if there is one.
 */
public class AppChoiceLoader {
    public AppPerformance key;
    public boolean found;
    /**
     * Stays -1 when no row matches.
     */
    public int position = -1;

    public AppChoiceLoader(AppPerformance key, AppChoiceDao dao) {
        this.key = key;
        String appName = key.appName;
        // The DAO must be an AppChoiceDao_Impl, or this cast throws ClassCastException.
        AppChoiceDao_Impl daoImpl = (AppChoiceDao_Impl) dao;
        AppChoice choice = null;
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name= ? limit 1", 1);
        if (appName == null) {
            // A null name is bound as NULL, and in SQL "name = NULL" matches no row, so found
            // stays false.
            statement.bindNull(1);
        } else {
            statement.bindString(1, appName);
        }
        // Throws if called inside a suspending transaction.
        daoImpl.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.database, statement, false, null);
        try {
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            if (cursor.moveToFirst()) {
                String name = cursor.getString(nameIndex);
                int storedPosition = cursor.getInt(positionIndex);
                choice = new AppChoice(name, storedPosition);
            }
        } finally {
            // The finally block closes the cursor and returns the pooled statement even when
            // reading throws.
            cursor.close();
            statement.release();
        }
        if (choice != null) {
            found = true;
            position = choice.position;
        }
    }
}
