package app.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.AppChoice;

/**
 * AppChoiceDao as Room generates it.
 */
public final class AppChoiceDao_Impl implements AppChoiceDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AppChoice> insertAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public AppChoiceDao_Impl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<AppChoice>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppChoice value) {
                if (value.name == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.name);
                }
                stmt.bindLong(2, value.position);
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM app_choice";
            }
        };
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public void insert(AppChoice choice) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertAdapter.insert(choice);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
