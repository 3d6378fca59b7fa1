/*
 * Stores speed test results in a Room database that is built once, under LOCK, and then shared as
 * a singleton. Rows from the legacy "speed" table are copied into "speed_test" when upgrading from
 * any of ten old versions, each of which jumps straight to 3037000. A DataMigrationHelper given
 * 3037000 and 3038000 is registered next, and MIGRATION_3038000 then adds the network_type column
 * to reach 3039000. Room picks the chain of migrations from the stored version, so each step's
 * start must equal the previous step's end.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.database.AppContextHolder;
import app.database.DataMigrationHelper;
import app.database.AppChoiceDao;
import app.database.HistoryDao;
import app.database.SpeedTestDatabaseCallback;

public abstract class SpeedTestDatabase
    extends RoomDatabase
{

    public static final Migration MIGRATION_3021000 = createMigration(3021000);
    public static final Migration MIGRATION_3022000 = createMigration(3022000);
    public static final Migration MIGRATION_3024000 = createMigration(3024000);
    public static final Migration MIGRATION_3025000 = createMigration(3025000);
    public static final Migration MIGRATION_3027000 = createMigration(3027000);
    public static final Migration MIGRATION_3029000 = createMigration(3029000);
    public static final Migration MIGRATION_3030000 = createMigration(3030000);
    public static final Migration MIGRATION_3031000 = createMigration(3031000);
    public static final Migration MIGRATION_3033000 = createMigration(3033000);
    public static final Migration MIGRATION_3035000 = createMigration(3035000);
    public static final Migration MIGRATION_3038000 = new Migration(3038000, 3039000)
    {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database)
        {
            // NOT NULL needs a default so existing rows can get the column; every migrated row
            // reads -1 until rewritten.
            database.execSQL("ALTER TABLE speed_test ADD COLUMN 'network_type' INTEGER NOT NULL DEFAULT -1");
        }
    };

    public static SpeedTestDatabase getInstance(Context context)
    {
        // LOCK guards the null check and the build, so concurrent first callers share one
        // instance.
        synchronized(LOCK)
        {
            if(instance == null)
            {
                // Receives the caller's context as is, while the builder below uses only the
                // application context.
                final DataMigrationHelper migrationHelper = new DataMigrationHelper(context, 3037000, 3038000, new AppContextHolder(context));
                final Context appContext = context.getApplicationContext();
                // The application context keeps the singleton from holding an activity; the file
                // name is "speed_frontend".
                final Builder<SpeedTestDatabase> builder = Room.databaseBuilder(appContext, SpeedTestDatabase.class, "speed_frontend");
                builder.addMigrations(MIGRATION_3021000);
                builder.addMigrations(MIGRATION_3022000);
                builder.addMigrations(MIGRATION_3024000);
                builder.addMigrations(MIGRATION_3025000);
                builder.addMigrations(MIGRATION_3027000);
                builder.addMigrations(MIGRATION_3029000);
                builder.addMigrations(MIGRATION_3030000);
                builder.addMigrations(MIGRATION_3031000);
                builder.addMigrations(MIGRATION_3033000);
                builder.addMigrations(MIGRATION_3035000);
                // Registered between the 3037000 targets and MIGRATION_3038000, which starts at
                // 3038000.
                builder.addMigrations(migrationHelper);
                builder.addMigrations(MIGRATION_3038000);
                builder.addCallback(new SpeedTestDatabaseCallback());
                // Without this, Room throws when a DAO query runs on the main thread.
                builder.allowMainThreadQueries();
                instance = builder.build();
            }
            return instance;
        }
    }

    // Migrates any of the old schema versions directly to version 3037000.
    public static Migration createMigration(int migrationVersion)
    {
        // Every source version maps to the same target, so an upgrade from any listed version is a
        // single step.
        return new Migration(migrationVersion, 3037000)
        {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database)
            {
                migrateToNewDatabaseSchema2(database);
            }
        };
    }

    // Copies the rows of the legacy "speed" table into "speed_test" and drops the legacy table.
    public static void migrateToNewDatabaseSchema2(@NonNull SupportSQLiteDatabase database)
    {
        new StringBuilder().append("migrateToNewDatabaseSchema() called with: database = [").append(database).append("]").toString();
        database.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)");
        // The name is the user-chosen name if non-empty, otherwise 'Mobile' when the connection
        // type is 0, else the SSID or ''. Latency is the smallest of the five medians, because
        // SQLite's MIN with several arguments is a per-row minimum. Upload uses the trimmed speed
        // when the monitor type is 1, else the buffered one. WF_IP is split low byte first, so
        // 16885952 (0x0101A8C0) becomes 192.168.1.1.
        database.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed");
        // Runs only after the copy, so the legacy rows are gone only once they exist in
        // speed_test.
        database.execSQL("DROP TABLE IF EXISTS speed");
    }

    /**
     * Implemented in SpeedTestDatabase_Impl as a lazily cached SpeedFrontendDaoImpl.
     */
    public abstract HistoryDao frontendDao();

    public abstract AppChoiceDao speedTestDao();

    public static final Object LOCK = new Object();
    public static SpeedTestDatabase instance;

}
