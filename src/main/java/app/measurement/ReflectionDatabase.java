/*
 * Lazily opens a singleton SQLite database with one table, built from the reflection result's
 * saveable fields plus the semi-variable columns. getInstance creates the instance, whose
 * constructor sets the static helper, before asking that helper for the writable database.
 * Upgrades add columns in place and fall back to dropping and recreating the table on an SQL
 * error; downgrades always drop and recreate it, losing stored rows.
 */
package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.measurement.contracts.TelephonyProvider;

import com.raltatia.datacollection.measurements.invariable.SemiVariable;
import com.raltatia.datacollection.measurements.reflection.ReflectionMeasurementResult;

import java.util.ArrayList;
import java.util.List;

import app.util.StringBuilders;
import app.sdk.helpers.AppContextHolder;

public class ReflectionDatabase implements TelephonyProvider {

    public static ReflectionDatabase instance = null;
    /**
     * Null until getInstance opens it, and getDatabase returns this field as is.
     */
    public static SQLiteDatabase database = null;

    public static ReflectionDbHelper dbHelper = null;

    public ReflectionDatabase() {
        dbHelper = new ReflectionDbHelper(AppContextHolder.appContext);
    }

    /**
     * Only for databases at version 3066000 or older: adds one column per semi-variable field
     * whose version added is at most 3039000. An oldVersion of 3070000 yields an empty list.
     */
    public static List<String> buildAddColumnStatements(int oldVersion) {
        ArrayList<String> statements = new ArrayList<>();
        if (oldVersion <= 3066000) {
            for (SemiVariable.SaveableField field : SemiVariable.SaveableField.values()) {
                if (field.getVersionAdded() <= 3039000)
                    statements.add("alter table reflection add column " + field.getName() + " " + AppContextHolder.getSqlType(field.getType()));
            }
        }
        return statements;
    }

    /**
     * Both null checks are repeated under the class lock, so concurrent first callers build one
     * instance; a null database is reopened on any later call.
     */
    public static ReflectionDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (ReflectionDatabase.class) {
                if (instance == null)
                    instance = new ReflectionDatabase();
                if (database == null)
                    database = dbHelper.getWritableDatabase();
            }
        }
        return instance;
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public static class ReflectionDbHelper extends SQLiteOpenHelper {

        public ReflectionDbHelper(Context context) {
            // SQLiteOpenHelper compares 3076000 with the stored version to choose onCreate,
            // onUpgrade or onDowngrade.
            super(context, "reflection", null, 3076000);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            ArrayList<String> statements = new ArrayList<>();
            StringBuilder builder = StringBuilders.append("create table reflection (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append(AppContextHolder.buildColumnDefinitions(ReflectionMeasurementResult.SaveableField.values()));
            builder.append(",");
            builder.append(AppContextHolder.getSemiVariableSchema());
            builder.append(" )");
            statements.add(builder.toString());
            for (String statement : statements) {
                try {
                    database.execSQL(statement);
                } catch (Exception e) {
                }

            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            try {
                database.execSQL("drop table reflection");
            } catch (Exception e) {
            }
            onCreate(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            // Statements run in order: legacy columns, result fields, then semi-variable columns.
            // The first SQLException stops the rest and triggers the rebuild; other exception
            // types are not caught here.
            try {
                ArrayList<String> statements = new ArrayList<>();
                statements.addAll(buildAddColumnStatements(oldVersion));
                statements.addAll(AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, "reflection", ReflectionMeasurementResult.SaveableField.values()));
                statements.addAll(AppContextHolder.buildSemiVariableStatements(newVersion, oldVersion, "reflection"));
                for (String statement : statements) {
                    database.execSQL(statement);
                }
            } catch (SQLException e) {
                // Migration failed: recreate the table from scratch
                try {
                    database.execSQL("drop table reflection");
                } catch (Exception e2) {
                }
                onCreate(database);
            }
        }
    }
}
