/*
 * Concrete Room database behind SpeedTestDatabase. It builds the SQLite open helper from a schema
 * callback for version 3039000, and an identity hash that RoomOpenHelper checks against the stored
 * one. It tracks changes on the speed_test and app_choice tables. Each DAO is created on first
 * request and cached in a volatile field using double-checked locking. The public dispatch methods
 * let the schema callback reach RoomDatabase's protected callback list.
 */
package meteor.test.and.grade.internet.connection.speed.database;

import java.util.HashMap;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.database.AppChoiceDao;
import app.database.AppChoiceDao_Impl;
import app.database.HistoryDao;
import app.database.SpeedFrontendDaoImpl;
import app.database.SpeedTestSchemaCallback;

public final class SpeedTestDatabase_Impl
    extends SpeedTestDatabase
{

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
    {
        // Both hash arguments are the same string, so the current and legacy identity checks
        // accept the same schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new SpeedTestSchemaCallback(this, 3039000), "f19290073f6fc1870d4c007698395354", "f19290073f6fc1870d4c007698395354");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker()
    {
        // Empty maps mean no shadow tables and no views; only the two named tables are tracked.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "speed_test", "app_choice");
    }

    @Override
    public void clearAllTables()
    {
        // Room skips this check when main-thread queries are allowed, which getInstance enables.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try
        {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `speed_test`");
            _db.execSQL("DELETE FROM `app_choice`");
            super.setTransactionSuccessful();
        }
        finally
        {
            super.endTransaction();
            // Both steps sit in finally so they run even when a DELETE fails. SQLite refuses
            // VACUUM inside a transaction, hence the inTransaction check.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if(!_db.inTransaction())
                _db.execSQL("VACUUM");
        }
    }

    // The open helper's delegate lives in another package, so it reaches RoomDatabase's protected
    // callback list and open hook through these.
    public void dispatchCreate(SupportSQLiteDatabase db)
    {
        if(mCallbacks != null)
            for(Callback callback : mCallbacks)
                callback.onCreate(db);
    }

    public void dispatchOpen(SupportSQLiteDatabase db)
    {
        // Set before the tracker starts and before callbacks run, so both see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if(mCallbacks != null)
            for(Callback callback : mCallbacks)
                callback.onOpen(db);
    }

    public void dispatchDestructiveMigration(SupportSQLiteDatabase db)
    {
        if(mCallbacks != null)
            for(Callback callback : mCallbacks)
                callback.onDestructiveMigration(db);
    }

    @Override
    public AppChoiceDao speedTestDao()
    {
        // The volatile read skips the lock once the DAO exists; the second check inside the lock
        // stops two threads from each creating one.
        if(speedTestDaoCache != null)
            return speedTestDaoCache;
        synchronized(this)
        {
            if(speedTestDaoCache == null)
                speedTestDaoCache = new AppChoiceDao_Impl(this);
            AppChoiceDao _tmp = speedTestDaoCache;
            return _tmp;
        }
    }

    @Override
    public HistoryDao frontendDao()
    {
        if(frontendDaoCache != null)
            return frontendDaoCache;
        synchronized(this)
        {
            if(frontendDaoCache == null)
                frontendDaoCache = new SpeedFrontendDaoImpl(this);
            HistoryDao _tmp = frontendDaoCache;
            return _tmp;
        }
    }

    public volatile AppChoiceDao speedTestDaoCache;
    public volatile HistoryDao frontendDaoCache;
}
