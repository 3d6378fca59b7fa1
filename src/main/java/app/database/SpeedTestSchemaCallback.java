/*
 * Defines the Room schema for two tables, speed_test and app_choice, and plugs it into
 * RoomOpenHelper's open sequence. RoomOpenHelper calls createAllTables on a new database and
 * dropAllTables when it discards the data. It calls onPreMigrate before migrations and
 * onValidateSchema to compare the live tables with the expected definitions. Create, open and
 * destructive-migration events are forwarded to the held SpeedTestDatabase_Impl through its
 * dispatch methods.
 */
package app.database;

import java.util.HashMap;
import java.util.HashSet;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl;

public class SpeedTestSchemaCallback extends RoomOpenHelper.Delegate {
    /**
     * Database instance that receives the forwarded lifecycle events; set once in the constructor.
     */
    public final SpeedTestDatabase_Impl database;

    public SpeedTestSchemaCallback(SpeedTestDatabase_Impl _database, int version) {
        // The version goes to RoomOpenHelper.Delegate as the schema version this delegate
        // describes.
        super(version);
        this.database = _database;
    }

    @Override
    public void createAllTables(final SupportSQLiteDatabase db) {
        // Primitive columns are declared NOT NULL and TEXT columns nullable; any change here must
        // be matched by the expected columns in onValidateSchema, or validation fails.
        db.execSQL("CREATE TABLE IF NOT EXISTS `speed_test` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `time` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `connection_type` INTEGER NOT NULL, `network_name_sim` TEXT, `network_name` TEXT, `latency` INTEGER NOT NULL, `download_speed` INTEGER NOT NULL, `upload_speed` INTEGER NOT NULL, `public_ip` TEXT, `internal_ip` TEXT, `ssid` TEXT, `app_performance` TEXT, `network_type` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_choice` (`name` TEXT NOT NULL, `position` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Room's bookkeeping table holds the schema identity hash, which Room reads back on later
        // opens and compares with the hash it expects, so the hash must change whenever these
        // CREATE statements change.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f19290073f6fc1870d4c007698395354')");
    }

    @Override
    public void dropAllTables(final SupportSQLiteDatabase db) {
        // Only the two data tables are dropped; room_master_table stays and is rewritten by the
        // next createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `speed_test`");
        db.execSQL("DROP TABLE IF EXISTS `app_choice`");
        // Runs after the drops so that destructive-migration callbacks see the tables already
        // gone.
        database.dispatchDestructiveMigration(db);
    }

    @Override
    public void onCreate(final SupportSQLiteDatabase db) {
        database.dispatchCreate(db);
    }

    @Override
    public void onOpen(final SupportSQLiteDatabase db) {
        database.dispatchOpen(db);
    }

    @Override
    public void onPreMigrate(final SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before migrations run, so that table changes made
        // during migration do not fire them.
        DBUtil.dropFtsSyncTriggers(db);
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        // Expected speed_test columns. The boolean mirrors NOT NULL, and the fourth argument is
        // the primary-key position: 1 for id, 0 for the rest.
        HashMap<String, TableInfo.Column> _columnsSpeedTest = new HashMap<String, TableInfo.Column>(16);
        _columnsSpeedTest.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSpeedTest.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, 1));
        _columnsSpeedTest.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsSpeedTest.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsSpeedTest.put("connection_type", new TableInfo.Column("connection_type", "INTEGER", true, 0, null, 1));
        _columnsSpeedTest.put("network_name_sim", new TableInfo.Column("network_name_sim", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("network_name", new TableInfo.Column("network_name", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, 1));
        _columnsSpeedTest.put("download_speed", new TableInfo.Column("download_speed", "INTEGER", true, 0, null, 1));
        _columnsSpeedTest.put("upload_speed", new TableInfo.Column("upload_speed", "INTEGER", true, 0, null, 1));
        _columnsSpeedTest.put("public_ip", new TableInfo.Column("public_ip", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("internal_ip", new TableInfo.Column("internal_ip", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("ssid", new TableInfo.Column("ssid", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("app_performance", new TableInfo.Column("app_performance", "TEXT", false, 0, null, 1));
        _columnsSpeedTest.put("network_type", new TableInfo.Column("network_type", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeedTest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeedTest = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeedTest = new TableInfo("speed_test", _columnsSpeedTest, _foreignKeysSpeedTest, _indicesSpeedTest);
        // TableInfo.read builds the same description from the live database, so equals compares
        // columns, foreign keys and indices as they exist on disk.
        final TableInfo _existingSpeedTest = TableInfo.read(db, "speed_test");
        // Returns at the first mismatch, so app_choice is not checked when speed_test already
        // differs; the message holds both descriptions so the difference can be read from it.
        if (!_infoSpeedTest.equals(_existingSpeedTest)) {
            return new RoomOpenHelper.ValidationResult(false, "speed_test(meteor.test.and.grade.internet.connection.speed.dataobjects.SpeedTestResult).\n" + " Expected:\n" + _infoSpeedTest + "\n" + " Found:\n" + _existingSpeedTest);
        }
        final HashMap<String, TableInfo.Column> _columnsAppChoice = new HashMap<String, TableInfo.Column>(2);
        // name is the primary key of app_choice, at position 1, and NOT NULL as in the CREATE
        // statement.
        _columnsAppChoice.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, 1));
        _columnsAppChoice.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppChoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppChoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppChoice = new TableInfo("app_choice", _columnsAppChoice, _foreignKeysAppChoice, _indicesAppChoice);
        final TableInfo _existingAppChoice = TableInfo.read(db, "app_choice");
        if (!_infoAppChoice.equals(_existingAppChoice)) {
            return new RoomOpenHelper.ValidationResult(false, "app_choice(meteor.test.and.grade.internet.connection.speed.dataobjects.AppChoice).\n" + " Expected:\n" + _infoAppChoice + "\n" + " Found:\n" + _existingAppChoice);
        }
        // Both tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
