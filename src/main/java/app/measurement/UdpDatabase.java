package app.measurement;

import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.udptest.UdpMeasurementResult;

import app.measurement.contracts.TelephonyProvider;
import app.sdk.helpers.AppContextHolder;

/**
 * The "udp" table: one row per UDP test (the UDP result's columns with the core snapshot's and the
 * common ones), made by VideoDatabase's table helper without the public-IP columns.
 */
public class UdpDatabase implements TelephonyProvider {

    public static UdpDatabase instance = null;
    public static SQLiteDatabase database = null;
    public static VideoDatabase.DatabaseHelper dbHelper = null;

    public UdpDatabase() {
        dbHelper = new VideoDatabase.DatabaseHelper(AppContextHolder.appContext, "udp",
                UdpMeasurementResult.SaveableField.values(), false);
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
}
