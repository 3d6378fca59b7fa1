package app.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.invariable.SemiVariable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.sdk.shared.current.common.data.DbField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppContextHolderTest {

    @Test
    public void upgradedTableTakesARowWithTheCommonValues() {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // the common columns as a table created at version 3000000 had them
        List<DbField> oldFields = new ArrayList<>();
        for (SemiVariable.SaveableField field : SemiVariable.SaveableField.values()) {
            if (field.getVersionAdded() <= 3000000) {
                oldFields.add(field);
            }
        }
        db.execSQL("create table t (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContextHolder.buildColumnDefinitions(oldFields.toArray(new DbField[0])) + ")");

        List<String> upgrade = AppContextHolder.buildSemiVariableStatements(3076000, 3000000, "t");
        assertEquals(6, upgrade.size());
        assertEquals("alter table t add column DB_VRS_CODE TEXT", upgrade.get(0));
        assertEquals("alter table t add column CLIENT_VRS_CODE INTEGER", upgrade.get(1));
        for (String statement : upgrade) {
            db.execSQL(statement);
        }

        db.insertOrThrow("t", null, AppContextHolder.putSemiVariableValues(new ContentValues()));
        Cursor row = db.rawQuery("select DC_VRS_CODE, DB_VRS_CODE, ANDROID_SDK, COHORT_ID, REPORT_CONFIG_ID from t", null);
        row.moveToFirst();
        assertEquals("77.5.8", row.getString(0));
        assertEquals("3076000", row.getString(1));
        assertEquals(35, row.getInt(2));
        assertEquals("", row.getString(3));
        // no downloaded config yet
        assertEquals(-999, row.getInt(4));
        row.close();
        db.close();
    }

    @Test
    public void compositeTableHoldsEveryColumnItsUpgradeAdds() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppContextHolder.getSemiVariableSchema() + "," + MeasurementSchema.getSaveableFieldsSchema() + " )");
        Cursor table = db.rawQuery("select * from composite_measurements", null);
        List<String> columns = Arrays.asList(table.getColumnNames());
        table.close();

        List<String> upgrade = MeasurementSchema.buildAlterTableStatements(3076000, 3070000, "composite_measurements");
        assertEquals(5, upgrade.size());
        assertEquals("alter table composite_measurements add column LOC_TIME INTEGER", upgrade.get(0));
        for (String statement : upgrade) {
            assertTrue(statement, columns.contains(statement.split(" ")[5]));
        }
        db.close();
    }

    @Test
    public void trimKeepsTheNewestHalfOfTheLimit() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table sending (_id INTEGER PRIMARY KEY AUTOINCREMENT, v TEXT)");
        for (int i = 0; i < 10; i++) {
            db.execSQL("insert into sending (v) values ('x')");
        }
        AppContextHolder.trimTableToLimit(() -> db, "sending", 8L);
        Cursor left = db.rawQuery("select min(_id), count(*) from sending", null);
        left.moveToFirst();
        assertEquals(7, left.getInt(0));
        assertEquals(4, left.getInt(1));
        left.close();
        db.close();
    }
}
