package n.c.a.q.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import app.telephony.NetworkSource;
import app.sdk.helpers.AppContextHolder;
import app.util.StringBuilders;
import lib.sdk.shared.current.common.data.DbField;

import java.util.List;

/**
 * SQLite table "alarms" holding a last-create time per alarm name.
 */
public class AlarmStore implements NetworkSource {
    public static AlarmStore instance = null;
    public static SQLiteDatabase database = null;
    public static AlarmDbHelper helper = null;

    public AlarmStore() {
        // Each construction replaces the static helper.
        helper = new AlarmDbHelper(AppContextHolder.appContext);
    }

    public static AlarmStore getInstance() {
        // Both fields are checked again under the class lock, so callers arriving together share
        // one instance and one database.
        if (instance == null || database == null) {
            synchronized (AlarmStore.class) {
                if (instance == null) {
                    instance = new AlarmStore();
                }
                if (database == null) {
                    database = helper.getWritableDatabase();
                }
            }
        }
        return instance;
    }

    @Override public SQLiteDatabase getDatabase() { return database; }

    public enum AlarmField implements DbField {
        /**
         * The second argument is the schema version in which the column was added. It is compared
         * with the old and new versions during an upgrade.
         */
        NAME(String.class, 4000),
        LAST_CREATE_TIME(Long.class, 4000);

        public final Class type;
        public final int version;

        AlarmField(Class type, int version) { this.type = type; this.version = version; }
        @Override public String getName() { return name(); }
        @Override public Class getType() { return type; }
        @Override public int getVersionAdded() { return version; }

        public static String getFieldList() { return AppContextHolder.buildColumnDefinitions(values()); }
        public static List<String> getFieldUpdateList(int newVer, int oldVer, String tableName) {
            return AppContextHolder.buildAddColumnStatements(newVer, oldVer, tableName, values());
        }
    }

    public static class AlarmDbHelper extends SQLiteOpenHelper {
        /**
         * Raising this version makes onUpgrade add columns through getFieldUpdateList.
         */
        public AlarmDbHelper(Context context) { super(context, "alarms", null, 71000000); }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder sb = new StringBuilder()
                    .append("create table ") .append("alarms")
                    .append(" (") .append("_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(AlarmField.getFieldList()) .append(" )" );
            // A failing create statement is ignored, which leaves no table.
            try { db.execSQL(sb.toString()); } catch (Exception e) { }
        }

        /**
         * Sends a downgrade through the upgrade path instead of SQLiteOpenHelper's default, which
         * throws.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { onUpgrade(db, oldVersion, newVersion); }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            List<String> sqlList = AlarmField.getFieldUpdateList(newVersion, oldVersion, "alarms");
            try {
                for (String s : sqlList) {
                    db.execSQL(s);
                }
            } catch (Exception e) {
                try {
                    db.execSQL("DROP TABLE alarms");
                } catch (Exception ignored) { }
                onCreate(db);
            }
        }
    }

    /**
     * Delete and insert are separate statements. A failed delete is ignored and the insert still
     * runs.
     */
    public void saveAlarm(String name, long lastCreateTime) {
        // replaces any earlier row for this alarm name
        SQLiteDatabase db = this.getDatabase();
        StringBuilder sb = StringBuilders.append("delete from alarms where ");
        // Appending the enum uses its name, which is the column name.
        sb.append(AlarmField.NAME).append(" = ?");
        String sql = sb.toString();
        try { db.execSQL(sql, new Object[] {String.valueOf(name)}); } catch (Exception ignored) { }

        ContentValues cv = new ContentValues();
        cv.put(AlarmField.NAME.name(), name);
        cv.put(AlarmField.LAST_CREATE_TIME.name(), lastCreateTime);
        db.insert("alarms", null, cv);
    }

    /**
     * Returns 0 when no row has this name. With several rows, the first row's value is returned.
     */
    public long getLastCreateTime(String name) {
        try {
            String sql = "select " + AlarmField.LAST_CREATE_TIME
                    + " from " + "alarms"
                    + " where " + AlarmField.NAME + "=?";
            SQLiteStatement statement = getDatabase().compileStatement(sql);
            statement.bindString(1, String.valueOf(name));
            return statement.simpleQueryForLong();
        } catch (SQLiteDoneException ignored) {
            return 0;
        }
    }
}
