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

public class VideoDatabase implements TelephonyProvider
{
    public static VideoDatabase instance;
    public static SQLiteDatabase database;
    public static DatabaseHelper helper;

    public VideoDatabase()
    {
        super();
        helper = new DatabaseHelper(AppContextHolder.appContext);
    }

    /**
     * Double-checked creation; the database handle is also reopened whenever it was cleared, not
     * only on first use.
     */
    public static VideoDatabase getInstance()
    {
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
                    // The helper is static and created by the constructor, so instance must exist
                    // before this line.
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

    public static class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final int VERSION = 3076000;
        public DatabaseHelper(Context context)
        {
            // Version numbers from the upgrade and downgrade hooks below are passed to the column
            // helpers to work out schema changes.
            super(context, "video", null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            List<String> queries = new ArrayList<>();
            String createTable = StringBuilders
                    .append("create table video (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(AppContextHolder.getSemiVariableSchema())
                    .append(",")
                    .append(MeasurementSchema.getSaveableFieldsSchema() + ","
                            + AppContextHolder.buildColumnDefinitions(VideoMeasurementResult.SaveableField.values()) + ","
                            + PublicIpMeasurementResult.joinFieldNames())
                    .append(" )")
                    .toString();
            queries.add(createTable);
            for (String query : queries)
            {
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
                db.execSQL("drop table video");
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

                // Order matters: drops, additions, then renames, applied in one pass.
                List<String> queries = MeasurementSchema.buildAlterTableStatements(newVersion, oldVersion, "video");
                queries.addAll(AppContextHolder.buildAddColumnStatements(newVersion, oldVersion, "video",
                        VideoMeasurementResult.SaveableField.values()));
                queries.addAll(PublicIpMeasurementResult.getFieldNames(newVersion, oldVersion,
                        "video"));
                queries.addAll(AppContextHolder.buildSemiVariableStatements(newVersion, oldVersion, "video"));
                for (String query : queries)
                {
                    db.execSQL(query);
                }
            }
            catch (SQLException e)
            {
                try
                {
                    db.execSQL("drop table video");
                }
                catch (Exception f)
                {
                }
                onCreate(db);
            }
        }
    }
}
