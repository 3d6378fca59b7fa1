package app.measurement;

import android.database.sqlite.SQLiteDatabase;

import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import app.sdk.helpers.AppContextHolder;
import app.measurement.contracts.TelephonyProvider;

/**
 * The "speed" table: one row per speed test, made by VideoDatabase's table helper from the speed
 * result's columns with the common ones.
 */
public class SpeedDatabase implements TelephonyProvider
{
    public static SpeedDatabase instance;
    public static SQLiteDatabase database;
    public static VideoDatabase.DatabaseHelper helper;

    public SpeedDatabase()
    {
        super();
        helper = new VideoDatabase.DatabaseHelper(AppContextHolder.appContext, "speed",
                SpeedMeasurementResult.SaveableField.values());
    }

    public static SpeedDatabase getInstance()
    {
        if (instance == null || database == null)
        {
            synchronized (SpeedDatabase.class)
            {
                if (instance == null)
                {
                    instance = new SpeedDatabase();
                }

                if (database == null)
                {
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
}
