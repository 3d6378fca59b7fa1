package app.database;

import androidx.room.RoomDatabase;

/**
 * The speed-test database's Room callback; it adds nothing to Room's defaults.
 */
public class SpeedTestDatabaseCallback extends RoomDatabase.Callback {
}
