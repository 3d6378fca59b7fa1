package app.measurement;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raltatia.datacollection.measurements.udptest.UdpMeasurementResult;

import java.util.ArrayList;
import java.util.List;

import app.measurement.contracts.TelephonyProvider;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.MeasurementSchema;
import app.util.StringBuilders;

/**
 * The "udp" table: one row per UDP test (the UDP result's columns with the core snapshot's and the
 * common ones), built like the speed table.
 */
public class UdpDatabase implements TelephonyProvider {

    public static UdpDatabase instance = null;
    public static SQLiteDatabase database = null;
    public static UdpDbHelper dbHelper = null;

    public UdpDatabase() {
        dbHelper = new UdpDbHelper(AppContextHolder.appContext);
    }

    public static UdpDatabase getInstance() {
        if (instance == null || database == null) {
            synchronized (UdpDatabase.class) {
                if (instance == null)
                    instance = new UdpDatabase();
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

    public static class UdpDbHelper extends SQLiteOpenHelper {

        public UdpDbHelper(Context context) {
            super(context, "udp", null, 3076000);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            StringBuilder builder = StringBuilders.append("create table udp (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            builder.append(AppContextHolder.getSemiVariableSchema());
            builder.append(",");
            builder.append(MeasurementSchema.getSaveableFieldsSchema());
            builder.append(",");
            builder.append(AppContextHolder.buildColumnDefinitions(UdpMeasurementResult.SaveableField.values()));
            builder.append(" )");
            try {
                database.execSQL(builder.toString());
            } catch (Exception e) {
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            try {
                database.execSQL("drop table udp");
            } catch (Exception e) {
            }
            onCreate(database);
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            try {
                List<String> statements = new ArrayList<>(MeasurementSchema.buildAlterTableStatements(newVersion, oldVersion, "udp"));
                statements.addAll(AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, "udp", UdpMeasurementResult.SaveableField.values()));
                statements.addAll(AppContextHolder.buildSemiVariableStatements(newVersion, oldVersion, "udp"));
                for (String statement : statements) {
                    database.execSQL(statement);
                }
            } catch (SQLException e) {
                try {
                    database.execSQL("drop table udp");
                } catch (Exception e2) {
                }
                onCreate(database);
            }
        }
    }
}
