/*
 * Logs upload attempts in a SQLite table named "sending", one row per attempt. Each row holds the
 * source table name, timing, row and byte counts, id and time ranges, per-request row counts and
 * response codes, and the schedule. getInstance creates the singleton and opens the writable
 * database into a static field. save reaches that field through getInstance itself, while the
 * query methods read it directly. DatabaseHelper creates the table from the SendRecordColumn
 * constants and, on any version change, runs add-column statements built from them. The query
 * methods read the newest TIME per schedule, either over all rows or only over rows with a 2xx
 * response.
 */
package app.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.telephony.NetworkSource;

import com.raltatia.datacollection.sending.SendSingleDatabase;

import app.util.StringBuilders;
import app.sdk.helpers.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import lib.sdk.shared.current.common.data.DbField;

public class ReportDatabase implements NetworkSource {

    /**
     * Static state shared by every instance: each constructor call replaces helper, and database
     * stays null until getInstance opens it.
     */
    public static ReportDatabase instance;
    public static DatabaseHelper helper;
    public static SQLiteDatabase database;

    /**
     * Builds the helper from the application context held by AppContextHolder; this does not open
     * the database.
     */
    public ReportDatabase() {
        helper = new DatabaseHelper(AppContextHolder.appContext);
    }

    /**
     * The checks repeat inside the lock so that concurrent first callers create only one instance.
     * database is checked on its own, so a call made after the instance exists but before the
     * database was opened still opens it, for example when the constructor ran directly.
     */
    public static ReportDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (ReportDatabase.class) {
                if (instance == null) {
                    instance = new ReportDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Mutable record of one upload attempt: the caller sets the public fields, appends codes and
     * counts, then calls save to insert the row.
     */
    public static class SendRecordBuilder {
        public String tableName;
        public long time;
        public long duration;
        public long rows;
        public long uncompressedBytes;
        public long bytes;
        public SendSingleDatabase.SendSchedule schedule;
        public long minId;
        public long maxId;
        public long minTime;
        public long maxTime;
        /**
         * Both lists keep call order and are stored as JSON array text, for example codes 200 and
         * 503 as "[200,503]".
         */
        public final List<Integer> responseCodes = new ArrayList<Integer>();
        public final List<Integer> rowCounts = new ArrayList<Integer>();

        public SendRecordBuilder addResponseCode(int responseCode) {
            responseCodes.add(responseCode);
            return this;
        }

        public SendRecordBuilder addRowCount(int rowCount) {
            rowCounts.add(rowCount);
            return this;
        }

        public void save() {
            // Trims the table with the limit 1000 before inserting; the getInstance call here also
            // opens the database that the insert below writes to.
            AppContextHolder.trimTableToLimit(getInstance(), "sending", 1000L);
            ContentValues values = new ContentValues();
            values.put(SendRecordColumn.TABLE_NAME.name(), this.tableName);
            values.put(SendRecordColumn.TIME.name(), Long.valueOf(this.time));
            values.put(SendRecordColumn.DURATION.name(), Long.valueOf(this.duration));
            values.put(SendRecordColumn.ROWS.name(), Long.valueOf(this.rows));
            values.put(SendRecordColumn.BYTES.name(), Long.valueOf(this.bytes));
            values.put(SendRecordColumn.UNCOMPRESSED_BYTES.name(), Long.valueOf(this.uncompressedBytes));
            values.put(SendRecordColumn.MAX_ID.name(), Long.valueOf(this.maxId));
            values.put(SendRecordColumn.MIN_ID.name(), Long.valueOf(this.minId));
            values.put(SendRecordColumn.MIN_TIME.name(), Long.valueOf(this.minTime));
            values.put(SendRecordColumn.MAX_TIME.name(), Long.valueOf(this.maxTime));
            values.put(SendRecordColumn.ROWS_ARRAY.name(), new JSONArray(this.rowCounts).toString());
            values.put(SendRecordColumn.RESPONSE_CODES.name(), new JSONArray(this.responseCodes).toString());
            // schedule must be set, because name() on a null schedule throws NullPointerException
            // before the insert.
            values.put(SendRecordColumn.SCHEDULE.name(), this.schedule.name());
            // True when at least one response code lies in 200 to 299: codes [500, 204] give true,
            // while [500] or an empty list give false; the loop stops at the first match.
            boolean partialSuccess = false;
            for (int responseCode : this.responseCodes) {
                boolean success = true;
                if (responseCode < 200 || responseCode >= 300) {
                    success = false;
                }
                if (success) {
                    partialSuccess = true;
                    break;
                }
            }
            // The Boolean is written as 1 or 0, which the "=1" filter in getLastSuccessTime and
            // markScheduleUpdated matches.
            values.put(SendRecordColumn.PARTIAL_SUCCESS.name(), Boolean.valueOf(partialSuccess));
            database.insert("sending", null, values);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Selects max(TIME) over all rows of the given schedule, failed attempts included; each enum
     * constant is appended by its name because SendRecordColumn keeps the default toString.
     */
    public long getLastTime(SendSingleDatabase.SendSchedule schedule) {
        StringBuilder u = StringBuilders.append("select max(");
        u.append(SendRecordColumn.TIME);
        u.append(") from ");
        u.append("sending");
        u.append(" where ");
        u.append(SendRecordColumn.SCHEDULE);
        u.append("='");
        u.append(schedule.name());
        u.append("'");
        return database.compileStatement(u.toString()).simpleQueryForLong();
    }

    /**
     * Same query as getLastTime, limited to rows whose PARTIAL_SUCCESS is 1, giving the time of
     * the newest attempt that had at least one 2xx response.
     */
    public long getLastSuccessTime(SendSingleDatabase.SendSchedule schedule) {
        StringBuilder u = StringBuilders.append("select max(");
        u.append(SendRecordColumn.TIME);
        u.append(") from ");
        u.append("sending");
        u.append(" where ");
        u.append(SendRecordColumn.PARTIAL_SUCCESS);
        u.append("=1 and ");
        u.append(SendRecordColumn.SCHEDULE);
        u.append("='");
        u.append(schedule.name());
        u.append("'");
        return database.compileStatement(u.toString()).simpleQueryForLong();
    }

    /**
     * Finds the newest successful TIME for the schedule, then sets TIME to now on every row of
     * that schedule carrying that exact time. Once a row matches, later getLastTime and
     * getLastSuccessTime calls for the schedule return the moment of this call. The update does
     * not filter on PARTIAL_SUCCESS, so a failed row with the same time is moved as well.
     */
    public void markScheduleUpdated(SendSingleDatabase.SendSchedule schedule) {
        StringBuilder u = StringBuilders.append("select max(");
        u.append(SendRecordColumn.TIME);
        u.append(") from ");
        u.append("sending");
        u.append(" where ");
        u.append(SendRecordColumn.PARTIAL_SUCCESS);
        u.append("=1 and ");
        u.append(SendRecordColumn.SCHEDULE);
        u.append("='");
        u.append(schedule);
        u.append("'");
        long lastTime = database.compileStatement(u.toString()).simpleQueryForLong();
        ContentValues values = new ContentValues();
        values.put(SendRecordColumn.TIME.name(), Long.valueOf(System.currentTimeMillis()));
        database.update("sending", values, SendRecordColumn.TIME + "=" + lastTime + " and " + SendRecordColumn.SCHEDULE + "='" + schedule + "'", null);
    }

    /**
     * Opens a database file named "sending" at version 71000000; a different stored version is
     * routed to onUpgrade or onDowngrade.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context appContext) {
            super(appContext, "sending", null, 71000000);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Builds "create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT," followed by
            // the column definitions that AppContextHolder derives from every SendRecordColumn
            // constant.
            StringBuilder u = StringBuilders.append("create table ");
            u.append("sending");
            u.append(" (");
            u.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            u.append(SendRecordColumn.getFieldList());
            u.append(" )");
            String createScript = u.toString();
            // An exception from the create statement is caught and discarded, so opening the
            // helper does not fail on it.
            try {
                db.execSQL(createScript);
            } catch (Exception e) {
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Sends a version drop through the same add-column path instead of SQLiteOpenHelper's
            // default downgrade, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each statement runs in its own try block, so one that fails does not stop the
            // statements after it.
            for (String alterScript : SendRecordColumn.getFieldUpdateList(newVersion, oldVersion, "sending")) {
                try {
                    db.execSQL(alterScript);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Column list for the sending table: each constant gives the column name, its Java type, and
     * the version number that getVersionAdded passes to the definition and add-column builders.
     */
    public enum SendRecordColumn implements DbField {
        TABLE_NAME(String.class, 4000),
        TIME(Long.class, 4000),
        DURATION(Long.class, 4000),
        ROWS(Long.class, 4000),
        UNCOMPRESSED_BYTES(Long.class, 4000),
        BYTES(Long.class, 4000),
        MAX_ID(Long.class, 4000),
        MIN_ID(Long.class, 4000),
        MAX_TIME(Long.class, 4000),
        MIN_TIME(Long.class, 4000),
        ROWS_ARRAY(String.class, 4018),
        RESPONSE_CODES(String.class, 4017),
        PARTIAL_SUCCESS(Boolean.class, 4019),
        SCHEDULE(String.class, 4020);

        public final Class type;
        public final int version;

        SendRecordColumn(Class type, int version) {
            this.type = type;
            this.version = version;
        }

        public static String getFieldList() {
            return AppContextHolder.buildColumnDefinitions(values());
        }

        public static List<String> getFieldUpdateList(int newVersion, int oldVersion, String tableName) {
            return AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, tableName, values());
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }


}
