package app.database;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.SpeedTestResult;

/**
 * HistoryDao as Room generates it.
 */
public final class SpeedFrontendDaoImpl implements HistoryDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<SpeedTestResult> insertAdapter;
    public final EntityDeletionOrUpdateAdapter<SpeedTestResult> deleteAdapter;

    public SpeedFrontendDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<SpeedTestResult>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`,`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`,`app_performance`,`network_type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SpeedTestResult value) {
                stmt.bindLong(1, value.id);
                bindString(stmt, 2, value.name);
                stmt.bindLong(3, value.time);
                stmt.bindDouble(4, value.latitude);
                stmt.bindDouble(5, value.longitude);
                stmt.bindLong(6, value.connectionType);
                bindString(stmt, 7, value.networkNameSim);
                bindString(stmt, 8, value.networkName);
                stmt.bindLong(9, value.latency);
                stmt.bindLong(10, value.downloadSpeed);
                stmt.bindLong(11, value.uploadSpeed);
                bindString(stmt, 12, value.publicIp);
                bindString(stmt, 13, value.internalIp);
                bindString(stmt, 14, value.ssid);
                bindString(stmt, 15, value.appPerformanceAsJson);
                stmt.bindLong(16, value.networkType);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<SpeedTestResult>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `speed_test` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SpeedTestResult value) {
                stmt.bindLong(1, value.id);
            }
        };
    }

    static void bindString(SupportSQLiteStatement stmt, int index, String value) {
        if (value == null) {
            stmt.bindNull(index);
        } else {
            stmt.bindString(index, value);
        }
    }

    @Override
    public long insert(SpeedTestResult result) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long _result = insertAdapter.insertAndReturnId(result);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void delete(SpeedTestResult result) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handle(result);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public long getCount() {
        return queryLong(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM speed_test", 0));
    }

    @Override
    public long getOldestTestTime() {
        return queryLong(RoomSQLiteQuery.acquire("SELECT MIN(time) FROM speed_test", 0));
    }

    @Override
    public long getPlaceCount() {
        return queryLong(RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM (SELECT DISTINCT latitude, longitude FROM speed_test)", 0));
    }

    @Override
    public long getCountByConnectionType(int connectionType) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM speed_test WHERE connection_type = ?", 1);
        _statement.bindLong(1, connectionType);
        return queryLong(_statement);
    }

    @Override
    public SpeedTestResult getLastResult() {
        return first(queryResults(RoomSQLiteQuery.acquire("SELECT * FROM speed_test ORDER BY time DESC LIMIT 1", 0)));
    }

    @Override
    public List<SpeedTestResult> getAll() {
        return queryResults(RoomSQLiteQuery.acquire("SELECT * FROM speed_test ORDER BY time DESC", 0));
    }

    @Override
    public List<SpeedTestResult> getResultsSince(long since) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE time >= ? ORDER BY time DESC", 1);
        _statement.bindLong(1, since);
        return queryResults(_statement);
    }

    @Override
    public SpeedTestResult getById(long id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM speed_test WHERE id = ?", 1);
        _statement.bindLong(1, id);
        return first(queryResults(_statement));
    }

    @Override
    public void rename(String name, long id) {
        database.assertNotSuspendingTransaction();
        database.getOpenHelper().getWritableDatabase().execSQL("UPDATE speed_test SET name = ? WHERE id = ?", new Object[]{name, id});
    }

    @Override
    public SpeedTestResult getBestResult() {
        return first(queryResults(RoomSQLiteQuery.acquire("SELECT * FROM speed_test ORDER BY download_speed DESC LIMIT 1", 0)));
    }

    @Override
    public SpeedTestResult getWorstResult() {
        return first(queryResults(RoomSQLiteQuery.acquire("SELECT * FROM speed_test ORDER BY download_speed ASC LIMIT 1", 0)));
    }

    static SpeedTestResult first(List<SpeedTestResult> results) {
        return results.isEmpty() ? null : results.get(0);
    }

    long queryLong(RoomSQLiteQuery statement) {
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            return _cursor.moveToFirst() ? _cursor.getLong(0) : 0;
        } finally {
            _cursor.close();
            statement.release();
        }
    }

    List<SpeedTestResult> queryResults(RoomSQLiteQuery statement) {
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfConnectionType = CursorUtil.getColumnIndexOrThrow(_cursor, "connection_type");
            final int _cursorIndexOfNetworkNameSim = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name_sim");
            final int _cursorIndexOfNetworkName = CursorUtil.getColumnIndexOrThrow(_cursor, "network_name");
            final int _cursorIndexOfLatency = CursorUtil.getColumnIndexOrThrow(_cursor, "latency");
            final int _cursorIndexOfDownloadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "download_speed");
            final int _cursorIndexOfUploadSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "upload_speed");
            final int _cursorIndexOfPublicIp = CursorUtil.getColumnIndexOrThrow(_cursor, "public_ip");
            final int _cursorIndexOfInternalIp = CursorUtil.getColumnIndexOrThrow(_cursor, "internal_ip");
            final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
            final int _cursorIndexOfAppPerformance = CursorUtil.getColumnIndexOrThrow(_cursor, "app_performance");
            final int _cursorIndexOfNetworkType = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type");
            final List<SpeedTestResult> _result = new ArrayList<SpeedTestResult>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SpeedTestResult _item = new SpeedTestResult();
                _item.id = _cursor.getLong(_cursorIndexOfId);
                _item.name = _cursor.getString(_cursorIndexOfName);
                _item.time = _cursor.getLong(_cursorIndexOfTime);
                _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _item.connectionType = _cursor.getInt(_cursorIndexOfConnectionType);
                _item.networkNameSim = _cursor.getString(_cursorIndexOfNetworkNameSim);
                _item.networkName = _cursor.getString(_cursorIndexOfNetworkName);
                _item.latency = _cursor.getLong(_cursorIndexOfLatency);
                _item.downloadSpeed = _cursor.getLong(_cursorIndexOfDownloadSpeed);
                _item.uploadSpeed = _cursor.getLong(_cursorIndexOfUploadSpeed);
                _item.publicIp = _cursor.getString(_cursorIndexOfPublicIp);
                _item.internalIp = _cursor.getString(_cursorIndexOfInternalIp);
                _item.ssid = _cursor.getString(_cursorIndexOfSsid);
                _item.appPerformanceAsJson = _cursor.getString(_cursorIndexOfAppPerformance);
                _item.networkType = _cursor.getInt(_cursorIndexOfNetworkType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            statement.release();
        }
    }
}
