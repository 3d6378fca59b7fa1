package meteor.test.and.grade.internet.connection.speed.database;

import app.database.AppDatabase;
import app.database.DatabaseHolder;
import app.database.HistoryDao;
import app.database.SpeedFrontendDaoImpl;

public final class SpeedTestDatabase_Impl
    extends SpeedTestDatabase
{

    @Override
    public DatabaseHolder speedTestDao()
    {
        // Double-checked lazy creation: the volatile field lets the fast path skip the lock once
        // the DAO exists, and the check under the lock stops two threads from each creating one.
        if(speedTestDaoCache != null)
            return speedTestDaoCache;
        synchronized(this)
        {
            if(speedTestDaoCache == null)
                speedTestDaoCache = new AppDatabase(this);
            DatabaseHolder _tmp = speedTestDaoCache;
            return _tmp;
        }
    }

    @Override
    public HistoryDao frontendDao()
    {
        // Same double-checked pattern as speedTestDao, creating at most one DAO per database
        // instance.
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

    public volatile DatabaseHolder speedTestDaoCache;
    public volatile HistoryDao frontendDaoCache;
}
