/*
 * Stores raw measurements and rolled-up statistics in one SQLite database named "measurements".
 * getInstance creates the singleton and opens the writable database into shared static fields.
 * insertCellScanResults and pruneOldRows use that static handle, while the two aggregation methods
 * work on the database they are passed. Each aggregation copies a target table into a "_temp"
 * table, adds buckets computed from composite_measurements rows in an id range, then empties the
 * target and refills it by merging the temp rows. DbHelper creates the tables and, on a version
 * change, either adds columns or drops and recreates everything.
 */
package com.raltatia.datacollection.measurements;

import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.NETWORK_TYPE;
import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.NETWORK_TYPE_INT;
import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.SAMPLES;
import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.SS_ROAMING;
import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.SS_STATE;
import static com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition.SaveableField.TIME;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.measurement.contracts.TelephonyProvider;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.MeasurementSchema;
import app.util.StringBuilders;

import com.raltatia.datacollection.measurements.aggregatedata.AggregateDataUsageDbDef;
import com.raltatia.datacollection.measurements.aggregatedata.AggregateNetworkDatabaseDefinition;
import com.raltatia.datacollection.measurements.base.SingleCellScanMeasurementResult;

import app.sdk.results.MeasurementResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements TelephonyProvider by handing out the shared static database.
 */
public class MeasurementDatabase implements TelephonyProvider {

    /**
     * Shared by all callers and set only by getInstance.
     */
    public static MeasurementDatabase instance;

    /**
     * The helper is replaced each time the constructor runs. database holds the writable handle
     * opened from it.
     */
    public static DbHelper helper;
    public static SQLiteDatabase database;

    /**
     * Requires AppContextHolder.appContext to be set already. The helper opens nothing until
     * getWritableDatabase is called.
     */
    public MeasurementDatabase() {
        helper = new DbHelper(AppContextHolder.appContext);
    }

    /**
     * If either field is null, the caller enters the lock, where each field is re-checked and
     * created only if still null. A missing database is therefore reopened from the helper even
     * when the instance already exists. Opening the database is a side effect of this call.
     */
    public static MeasurementDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (MeasurementDatabase.class) {
                if (instance == null) {
                    instance = new MeasurementDatabase();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has opened the database.
     */
    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }


    /**
     * One cell_scan row per scanned cell: its measurement name and the cell's columns.
     */
    public final void insertCellScanResults(final List<MeasurementResult> results) {
        // Each result becomes one cell_scan row. For single cell scans, the measurement name goes
        // into the NAME column before the result adds its own columns. SQLiteDatabase.insert
        // reports a failed row by returning -1 rather than throwing, so the loop carries on.
        for (MeasurementResult result : results) {
            ContentValues contentValues = new ContentValues();
            if (result instanceof SingleCellScanMeasurementResult) {
                AppContextHolder.putValue(contentValues, GeneralDbFields.SaveableField.NAME.getName(),
                        ((SingleCellScanMeasurementResult) result).measurementName);
            }
            result.fillContentValues(contentValues);
            database.insert("cell_scan", null, contentValues);
        }
    }

    /**
     * The aggregation methods bucket HOUR by the hour and treat DAY and ALL_TIME alike as daily.
     */
    public enum Timeframe {
        HOUR, DAY, ALL_TIME
    }

    public static class AggregateDataUsage {
        /**
         * The enum names are stored as the DIRECTION column text.
         */
        public enum Direction {
            DOWNLOAD, UPLOAD
        }
    }

    /**
     * Rolls cumulative byte counters into per-bucket totals. For each bucket, connection type and
     * direction it keeps the lowest and highest counter, then stores TOTAL as that bucket's MAX
     * minus the previous bucket's MAX. Every statement's errors are swallowed, so later steps
     * still run when an earlier one fails.
     */
    public static void aggregateDataUsage(SQLiteDatabase sdb, int minId, int maxId,
        String targetTable, Timeframe timeframe) {
        // The bucket length is 3,600,000 ms for an hour and 86,400,000 ms for a day.
        long roundTo;
        switch (timeframe) {
            case HOUR:
                roundTo = 60 * 60 * 1000L;
                break;
            default:
                roundTo = 24 * 60 * 60 * 1000L;
                break;
        }

        final String oldTableName = StringBuilders.concat(targetTable, "_temp");
        final String dropOldStatement = StringBuilders.concat(
            "drop table if exists ", oldTableName, ";");
        try {
            // Removes a temp table left by an earlier run, so the create below starts from the
            // target's current rows.
            sdb.execSQL(dropOldStatement);
        } catch (Exception e) {
        }

        final String createOldTableStatement = "create table " + oldTableName +
            " as select _id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL from " +
            targetTable +
            ";";
        try {
            sdb.execSQL(createOldTableStatement);
        } catch (Exception e) {
        }

        // directions maps the stored direction name to the TX/RX column infix, and types maps the
        // stored connection code to CELL/WIFI. For example, the pair UPLOAD and "0" reads
        // DT_TOT_TX_BYTES_CELL.
        HashMap<String, String> directions = new HashMap<>();
        directions.put(MeasurementDatabase.AggregateDataUsage.Direction.UPLOAD.name(), "TX");
        directions.put(MeasurementDatabase.AggregateDataUsage.Direction.DOWNLOAD.name(), "RX");
        HashMap<String, String> types = new HashMap<>();
        types.put("0", "CELL");
        types.put("1", "WIFI");

        for (String directionCode : directions.keySet()) {
            for (String typeCode : types.keySet()) {
                String type = types.get(typeCode);
                String direction = directions.get(directionCode);
                // roundTo*(cast(TIME/roundTo as integer)) floors TIME to the bucket start; for
                // example, 7,250,000 with hourly buckets gives 2 * 3,600,000 = 7,200,000. Grouping
                // by columns 2, 3 and 4 (bucket, type, direction) gives one min/max row per
                // bucket, with TOTAL left null and a fresh _id. Only composite rows with minId <=
                // _id <= maxId are read.
                final String copy = "insert into "
                    + oldTableName
                    + " select null,  "
                    + Math.round(roundTo)
                    + "*(cast(TIME/"
                    + roundTo
                    + " as integer)),  "
                    + typeCode
                    + " as NETWORK_CONNECTION_TYPE,  \""
                    + directionCode
                    + "\" as DIRECTION,  "
                    + "min(DT_TOT_"
                    + direction
                    + "_BYTES_"
                    + type
                    + "),  "
                    + "max(DT_TOT_"
                    + direction
                    + "_BYTES_"
                    + type
                    + "),  null from "
                    + "composite_measurements"
                    + " where _id>="
                    + minId
                    + " and _id<="
                    + maxId
                    + " group by 2,3,4"
                    + ";";
                try {
                    sdb.execSQL(copy);
                } catch (Exception e) {
                }
            }
        }

        final String deleteStatement = StringBuilders.concat(
            "delete from ", targetTable, ";");
        try {
            // The target is emptied only after the temp table holds both its old rows and the new
            // buckets.
            sdb.execSQL(deleteStatement);
        } catch (Exception e) {
        }

        // Old aggregates and new buckets with the same time, type and direction collapse into one
        // row with the lowest MIN and highest MAX. Re-aggregating overlapping id ranges therefore
        // does not duplicate buckets.
        final String merged = "(select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN,"
            + " max(MAX) as MAX from " + oldTableName
            + " group by TIME, NETWORK_CONNECTION_TYPE, DIRECTION)";
        // Each bucket bbb is left-joined to the bucket aaa exactly one roundTo earlier. MIN
        // becomes aaa's MAX when aaa exists, otherwise bbb's own MIN. TOTAL subtracts aaa's MAX,
        // or bbb's MIN when there is no aaa or aaa's MAX exceeds bbb's MAX. For example, hour 1
        // MAX 5000 and hour 2 MIN 5200 MAX 8000 give TOTAL 3000; with hour 1 MAX 9000 the result
        // is 8000 - 5200 = 2800.
        final String rowsFetched = "insert into " + targetTable
            + " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL) select null, "
            + "bbb.TIME, "
            + "bbb.NETWORK_CONNECTION_TYPE, "
            + "bbb.DIRECTION, "
            + "case when aaa.MAX is null then bbb.MIN else aaa.MAX end, "
            + "bbb.MAX, "
            + "bbb.MAX - (case when (aaa.MAX is null or (aaa.MAX>bbb.MAX))"
            + " then bbb.MIN else aaa.MAX end) "
            + "from " + merged + " bbb  left join  " + merged + " aaa"
            + " on bbb.time = aaa.time+" + roundTo + " "
            + "and bbb.DIRECTION = aaa.DIRECTION "
            + " and bbb.NETWORK_CONNECTION_TYPE = aaa.NETWORK_CONNECTION_TYPE "
            + " group by 2,3,4"
            + ";";
        try {
            sdb.execSQL(rowsFetched);
        } catch (Exception e) {
        }

        final String sql = StringBuilders.concat(
            "drop table ", oldTableName, ";");
        try {
            // Drops the temp table; unlike the first drop, this one has no "if exists".
            sdb.execSQL(sql);
        } catch (Exception e) {
        }
    }

    /**
     * Counts composite_measurements rows in the id range into buckets keyed by time, network type,
     * type int, service state and roaming, then merges them with the target's existing counts. The
     * string form of the statically imported field constants names the columns. Each step's errors
     * are swallowed.
     */
    public final void aggregateNetworkData(final SQLiteDatabase sdb, final int minId,
        final int maxId, final String targetTable, final Timeframe timeframe) {
        long roundTo;
        switch (timeframe) {
            case HOUR:
                roundTo = 60 * 60 * 1000L;
                break;
            default:
                roundTo = 24 * 60 * 60 * 1000L;
                break;
        }

        final String backupTableName = StringBuilders.concat(targetTable, "_temp");

        final String dropTempTableIfExists = StringBuilders.concat(
            "drop table if exists ", backupTableName, ";");

        try {
            sdb.execSQL(dropTempTableIfExists);
        } catch (Exception e) {
        }

        // The temp table was just dropped, so "if not exists" normally creates it afresh from the
        // target's current rows.
        final String backupData = "create table if not exists " +
            backupTableName +
            " as select _id, TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, SAMPLES" +
            " from " + targetTable +
            ";";

        try {
            sdb.execSQL(backupData);
        } catch (Exception e) {
        }

        // Rows with a CALL_STATE of 1 or more are left out. count(*) becomes SAMPLES, one per
        // qualifying row in the bucket.
        final String rowsFetchedInsert = "insert into " + backupTableName + " select null," +
            java.lang.Math.round(roundTo) + "*(cast(" + TIME + "/" +
            roundTo + " as integer)), " +
            NETWORK_TYPE + ", " +
            NETWORK_TYPE_INT + ", " +
            SS_STATE + ", " +
            SS_ROAMING + ", " +
            "count(*) from " + "composite_measurements" +
            " where _id>=" + minId + " and _id<=" + maxId + " and " +
            "(CALL_STATE<1 or CALL_STATE is null)" +
            " group by 2,3,4,5,6;";

        try {
            sdb.execSQL(rowsFetchedInsert);
        } catch (Exception e) {
        }

        final String deleteStatement = StringBuilders.concat(
            "delete from ", targetTable, ";");

        try {
            sdb.execSQL(deleteStatement);
        } catch (Exception e) {
        }

        // sum(SAMPLES) merges old and new counts for the same bucket and key; for example, an
        // existing 12 plus 3 new rows gives 15.
        final String rows = "insert into " + targetTable +
            " (_id, TIME,NETWORK_TYPE,NETWORK_TYPE_INT,SS_STATE,SS_ROAMING,SAMPLES) " +
            " select null," +
            TIME + ", " +
            NETWORK_TYPE + ", " +
            NETWORK_TYPE_INT + ", " +
            SS_STATE + ", " +
            SS_ROAMING + ", " +
            "sum(" + SAMPLES + ")" + " from " + backupTableName + " group by 2,3,4,5,6;";

        try {
            sdb.execSQL(rows);
        } catch (Exception e) {
        }

        final String dropTempSQL = StringBuilders.concat(
            "drop table ", backupTableName, ";");

        try {
            sdb.execSQL(dropTempSQL);
        } catch (Exception ignored) {
        }
    }


    /**
     * Deletes rows of targetTable whose TIME is older than a cutoff, then vacuums. It uses the
     * static database, so getInstance must have run first. Only a roundTo of exactly one day in ms
     * selects the 31-day window; any other value keeps one day.
     */
    public final void pruneOldRows(final String targetTable, final long roundTo) {
        long now = System.currentTimeMillis();
        // For daily tables, the cutoff is now minus 2,678,400,000 ms.
        if (roundTo == 24 * 60 * 60 * 1000L) {
            // daily rows are kept for 31 days
            now -= 31 * 24 * 60 * 60 * 1000L;
        } else {
            // other rows are kept for one day
            now -= 24 * 60 * 60 * 1000L;
        }

        final SQLiteDatabase sqLiteDatabase = database;

        final String sql = new StringBuilder()
            .append("delete from ")
            .append(targetTable)
            .append(" where ")
            .append(TIME)
            .append("< ")
            .append(now)
            .toString();
        try {
            sqLiteDatabase.execSQL(sql);
        } catch (Exception ignored) {
        }

        try {
            // Rebuilds the file to return freed pages, and runs even if the delete failed.
            database.execSQL("vacuum;");
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens "measurements" at version 3076000; a different stored version triggers onUpgrade or
     * onDowngrade.
     */
    public static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(final Context context) {
            super(context, "measurements", null, 3076000);
        }

        /**
         * Stops at the first failing statement and lets the exception out, which onUpgrade relies
         * on to fall back to a full rebuild.
         */
        public final void executeAll(final SQLiteDatabase db, final List<String> statements) {
            for (String statement : statements) {
                db.execSQL(statement);
            }
        }

        /**
         * Creates cell_scan, composite_measurements and the hourly and daily network and data-use
         * tables. Each statement is tried on its own, so one failure, such as an existing table,
         * does not stop the others.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            final List<String> statements = new ArrayList<>();

            statements.add(new StringBuilder()
                .append("create table ")
                .append("cell_scan")
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(
                    AppContextHolder.buildColumnDefinitions(GeneralDbFields.SaveableField.values()
                    ) +
                        ", " +
                        AppContextHolder.buildColumnDefinitions(
                            SingleCellScanMeasurementResult.SaveableField.values()))
                .append(" )")
                .toString());

            statements.add("create table " + "composite_measurements"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContextHolder.getSemiVariableSchema()
                + ","
                + MeasurementSchema.getSaveableFieldsSchema()
                + " )");

            // Both network tables share the same column list, so the aggregation SQL works on
            // either.
            String network_aggregates = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContextHolder.buildColumnDefinitions(
                AggregateNetworkDatabaseDefinition.SaveableField
                    .values())
                + " )";

            statements.add("create table "
                + "network_type_hour"
                + network_aggregates);
            statements.add("create table "
                + "network_type_day"
                + network_aggregates);

            String dataUsage = " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContextHolder.buildColumnDefinitions(AggregateDataUsageDbDef.SaveableField
                .values())
                + " )";

            statements.add("create table "
                + "data_use_hour"
                + dataUsage);
            statements.add("create table "
                + "data_use_day"
                + dataUsage);

            for (String statement : statements) {
                try {
                    db.execSQL(statement);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Routing downgrades to onUpgrade replaces SQLiteOpenHelper's default, which throws on a
         * downgrade, with the same add-column or rebuild path.
         */
        @Override
        public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Builds the alter and add-column statements for each table from the old and new version
         * numbers and runs them in order.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
            final int newVersion) {
            final String message =
                "onUpgrade() called with: " +
                    "db = [" + db + "], " +
                    "oldVersion = [" + oldVersion + "], " +
                    "newVersion = [" + newVersion + "]";

            // The returned list must be mutable, because the semi-variable statements are appended
            // to it.
            List<String> statements = MeasurementSchema.buildAlterTableStatements(newVersion,
                oldVersion,
                "composite_measurements");

            statements.addAll(AppContextHolder.buildSemiVariableStatements(newVersion, oldVersion,
                "composite_measurements"));

            // Any android.database.SQLException from these steps drops every table, wifi_scan
            // included, and recreates the schema, losing stored rows. Other exception types
            // propagate.
            try {
                executeAll(db, statements);
                executeAll(
                    db,
                    AppContextHolder.buildAddColumnStatements(
                        newVersion, oldVersion,
                        "cell_scan",
                        SingleCellScanMeasurementResult.SaveableField.values()));
                executeAll(
                    db,
                    AppContextHolder.buildAddColumnStatements(
                        newVersion, oldVersion,
                        "network_type_hour",
                        AggregateNetworkDatabaseDefinition.SaveableField.values()));
                executeAll(
                    db,
                    AppContextHolder.buildAddColumnStatements(
                        newVersion, oldVersion,
                        "network_type_day",
                        AggregateNetworkDatabaseDefinition.SaveableField.values()));
                executeAll(db, AppContextHolder.buildAggregateTableStatements(newVersion,
                    oldVersion,
                    "data_use_hour"));
                executeAll(db, AppContextHolder.buildAggregateTableStatements(newVersion,
                    oldVersion,
                    "data_use_day"));
            } catch (SQLException e) {
                String[] statementsArray = new String[]{
                    "wifi_scan",
                    "cell_scan",
                    "composite_measurements",
                    "network_type_hour",
                    "network_type_day",
                    "data_use_hour",
                    "data_use_day"
                };
                for(String tableName : statementsArray){

                    final String dropTableIfExists = StringBuilders.concat(
                        "drop table if exists ", tableName);

                    try {
                        db.execSQL(dropTableIfExists);
                    } catch (Exception ignored) {
                    }
                }

                // The return skips the wifi_scan drop below, which the loop has already done.
                onCreate(db);
                return;
            }

            try {
                // After a successful migration wifi_scan is removed, since onCreate does not
                // create it.
                db.execSQL("drop table if exists wifi_scan");
            } catch (Exception e) {
            }
        }
    }
}
