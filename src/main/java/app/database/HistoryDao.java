package app.database;

import java.util.List;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import app.model.SpeedTestResult;

/**
 * The speed_test table: saved results for the history, map and speed-test tabs.
 */
@Dao
public interface HistoryDao {

    @Query("SELECT COUNT(*) FROM speed_test")
    long getCount();

    /**
     * 0 when there is no result.
     */
    @Query("SELECT MIN(time) FROM speed_test")
    long getOldestTestTime();

    @Insert
    long insert(SpeedTestResult result);

    @Delete
    void delete(SpeedTestResult result);

    @Query("SELECT * FROM speed_test ORDER BY time DESC LIMIT 1")
    SpeedTestResult getLastResult();

    @Query("SELECT * FROM speed_test ORDER BY time DESC")
    List<SpeedTestResult> getAll();

    @Query("SELECT * FROM speed_test WHERE id = ?")
    SpeedTestResult getById(long id);

    @Query("UPDATE speed_test SET name = ? WHERE id = ?")
    void rename(String name, long id);

    @Query("SELECT * FROM speed_test WHERE time >= ? ORDER BY time DESC")
    List<SpeedTestResult> getResultsSince(long since);

    /**
     * Distinct locations among the results.
     */
    @Query("SELECT COUNT(*) FROM (SELECT DISTINCT latitude, longitude FROM speed_test)")
    long getPlaceCount();

    @Query("SELECT COUNT(*) FROM speed_test WHERE connection_type = ?")
    long getCountByConnectionType(int connectionType);

    @Query("SELECT * FROM speed_test ORDER BY download_speed DESC LIMIT 1")
    SpeedTestResult getBestResult();

    @Query("SELECT * FROM speed_test ORDER BY download_speed ASC LIMIT 1")
    SpeedTestResult getWorstResult();
}
