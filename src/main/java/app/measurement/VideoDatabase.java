/*
 * Holds the process-wide writable SQLite database for stored video results, along with the helper
 * that creates and migrates result tables. getInstance lazily builds the singleton, whose
 * constructor sets the static helper, then opens the database through that helper; callers then
 * read the static database field directly. DatabaseHelper builds a table from the common device
 * columns, the shared measurement columns, the result's own fields and, optionally, the public-IP
 * columns. On a version change it either applies migration statements or drops and recreates the
 * table.
 */
package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.measurements.base.PublicIpMeasurementResult;
import com.raltatia.sdk.current.common.measurements.videotest.VideoMeasurementResult;

import java.util.ArrayList;
import java.util.List;

import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.MeasurementSchema;
import app.measurement.contracts.TelephonyProvider;
import app.util.StringBuilders;
import lib.sdk.shared.current.common.data.DbField;

public class VideoDatabase implements TelephonyProvider
{
    /**
     * These static fields are set by getInstance, and database stays null until the first
     * getInstance call opens it.
     */
    public static VideoDatabase instance;
    public static SQLiteDatabase database;
    public static DatabaseHelper helper;

    public VideoDatabase()
    {
        super();
        // Replaces the static helper each time it is constructed, and getInstance constructs the
        // singleton only once.
        helper = new DatabaseHelper(AppContextHolder.appContext, "video",
                VideoMeasurementResult.SaveableField.values());
    }

    public static VideoDatabase getInstance()
    {
        // The unlocked test skips the lock once both fields are set, and each field is checked
        // again under the lock so two threads do not both create it.
        if (instance == null || database == null)
        {
            synchronized (VideoDatabase.class)
            {
                if (instance == null)
                {
                    instance = new VideoDatabase();
                }

                if (database == null)
                {
                    // Requires instance to be built first, because its constructor is what sets
                    // helper.
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * One result table (also SpeedDatabase's "speed" and UdpDatabase's "udp" tables): the result's
     * columns with the common ones, and the public-IP columns unless the table goes without them.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * The schema version handed to SQLiteOpenHelper: an existing database with a lower stored
         * version gets onUpgrade, and one with a higher stored version gets onDowngrade.
         */
        private static final int VERSION = 3076000;
        private final String table;
        private final DbField[] fields;
        /**
         * When false, the table gets no public-IP columns, either at creation or at upgrade.
         */
        private final boolean publicIpColumns;

        public DatabaseHelper(Context context, String table, DbField[] fields)
        {
            // This constructor always includes the public-IP columns.
            this(context, table, fields, true);
        }

        public DatabaseHelper(Context context, String table, DbField[] fields, boolean publicIpColumns)
        {
            // The table name also serves as the database file name, so each table lives in its own
            // file.
            super(context, table, null, VERSION);
            this.table = table;
            this.fields = fields;
            this.publicIpColumns = publicIpColumns;
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            List<String> queries = new ArrayList<>();
            // Columns go in this order: _id, the common device columns, the shared saveable
            // columns, this result's fields, then the public-IP columns when enabled. For the
            // table video, the statement begins create table video (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,.
            String createTable = StringBuilders
                    .append("create table " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(AppContextHolder.getSemiVariableSchema())
                    .append(",")
                    .append(MeasurementSchema.getSaveableFieldsSchema() + ","
                            + AppContextHolder.buildColumnDefinitions(fields)
                            + (publicIpColumns ? "," + PublicIpMeasurementResult.joinFieldNames() : ""))
                    .append(" )")
                    .toString();
            queries.add(createTable);
            for (String query : queries)
            {
                // Errors are caught and dropped here, so onCreate does not throw.
                try
                {
                    db.execSQL(query);
                }
                catch (Exception e)
                {
                }
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            try
            {
                // A downgrade discards every stored row: the table is dropped, an error such as a
                // missing table is ignored, and the table is recreated empty with the current
                // columns.
                db.execSQL("drop table " + table);
            }
            catch (Exception e)
            {
            }
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            try
            {

                // Collects the migration statements of each column group for the step from
                // oldVersion to newVersion, with the public-IP statements included only when those
                // columns are kept.
                List<String> queries = MeasurementSchema.buildAlterTableStatements(newVersion, oldVersion, table);
                queries.addAll(AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, table, fields));
                if (publicIpColumns)
                {
                    queries.addAll(PublicIpMeasurementResult.getFieldNames(newVersion, oldVersion, table));
                }
                queries.addAll(AppContextHolder.buildSemiVariableStatements(newVersion, oldVersion, table));
                for (String query : queries)
                {
                    db.execSQL(query);
                }
            }
            catch (SQLException e)
            {
                try
                {
                    db.execSQL("drop table " + table);
                }
                catch (Exception f)
                {
                }
                onCreate(db);
            }
        }
    }
}
