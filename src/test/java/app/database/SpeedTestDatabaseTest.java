package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.model.AppChoice;
import app.model.AppChoiceLoader;
import app.model.SpeedTestResult;
import app.performance.AppPerformance;
import app.performance.PerformanceConfig;
import app.speedtest.task.SpeedTestResultSaveTask;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestDatabaseTest {
    static final long HOUR = 3600_000L;

    Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        if (SpeedTestDatabase.instance != null) {
            SpeedTestDatabase.instance.close();
            SpeedTestDatabase.instance = null;
        }
        GlobalContextExtKt.stopKoin();
    }

    static SpeedTestResult result(long time, int connectionType, double latitude, long latency, long download, long upload) {
        SpeedTestResult result = new SpeedTestResult();
        result.time = time;
        result.connectionType = connectionType;
        result.latitude = latitude;
        result.latency = latency;
        result.downloadSpeed = download;
        result.uploadSpeed = upload;
        return result;
    }

    @Test
    public void savedResultsAreReadBackThroughHistoryQueries() throws Exception {
        HistoryDao dao = SpeedTestDatabase.getInstance(context).frontendDao();
        long now = System.currentTimeMillis();
        List<SpeedTestResult> saved = new ArrayList<>();
        for (SpeedTestResult r : new SpeedTestResult[]{
                result(now - 48 * HOUR, 0, 52.1, 40, 9000, 2000),
                result(now - 2 * HOUR, 1, 48.8, 25, 30000, 8000),
                result(now - 1 * HOUR, 0, 48.8, 90, 1200, 300)}) {
            new SpeedTestResultSaveTask(r, saved::add, dao).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, saved.size());
        assertNotEquals(0, saved.get(0).id);
        assertEquals(3, dao.getCount());
        assertEquals(now - 48 * HOUR, dao.getOldestTestTime());
        assertEquals(2, dao.getResultsSince(now - 3 * HOUR).size());
        assertEquals(saved.get(2).id, dao.getLastResult().id);
        assertEquals(2, dao.getPlaceCount());
        assertEquals(2, dao.getCountByConnectionType(0));
        assertEquals(30000, dao.getBestResult().downloadSpeed);
        assertEquals(1200, dao.getWorstResult().downloadSpeed);

        dao.delete(saved.get(0));
        assertEquals(2, dao.getAll().size());
        assertEquals(now - 2 * HOUR, dao.getOldestTestTime());
        dao.delete(saved.get(1));
        dao.delete(saved.get(2));
        assertEquals(0, dao.getOldestTestTime());
        assertNull(dao.getLastResult());
    }

    @Test
    public void chosenAppsAreSavedAndReloaded() {
        AppChoiceDao dao = SpeedTestDatabase.getInstance(context).speedTestDao();
        dao.insert(new AppChoice("Netflix", 0));
        dao.insert(new AppChoice("YouTube", 2));

        List<AppChoiceLoader> chosen = new PerformanceConfig(context).getValidResults();
        assertEquals(2, chosen.size());
        assertEquals("Netflix", chosen.get(0).key.appName);
        assertEquals(2, chosen.get(1).position);

        dao.deleteAll();
        assertEquals(0, new PerformanceConfig(context).getValidResults().size());
    }

    @Test
    public void resultIsGradedAgainstTheBundledConfig() {
        PerformanceConfig config = new PerformanceConfig(context);
        SpeedTestResult result = result(0, 1, 0, 70, 12000, 2000);
        // every app's thresholds merged: awesome needs latency under 40 ms
        assertEquals(Performance.VERY_GOOD, config.getPerformance(result));
        for (AppPerformance app : config.apps) {
            assertNotEquals(app.appName, 0, app.getIconResId(context));
            if (app.appName.equals("Spotify")) assertEquals(Performance.AWESOME, app.evaluate(result));
        }
        assertEquals(Performance.POOR, config.getPerformance(result(0, 1, 0, 70, 200, 100)));
    }

    @Test
    public void legacyDatabaseIsMigratedToTheCurrentSchema() {
        SQLiteDatabase legacy = context.openOrCreateDatabase("speed_frontend", 0, null);
        legacy.execSQL("CREATE TABLE speed (KEY_USER_CHOSEN_NAME TEXT, TIME INTEGER, LATITUDE REAL, LONGITUDE REAL, NETWORK_CONNECTION_TYPE INTEGER, NETWORK_NAME TEXT, NETWORK_NAME_SIM TEXT, SP_HTTP_LAT_0_MEDIAN INTEGER, SP_HTTP_LAT_1_MEDIAN INTEGER, SP_HTTP_LAT_2_MEDIAN INTEGER, SP_HTTP_LAT_3_MEDIAN INTEGER, SP_HTTP_LAT_4_MEDIAN INTEGER, SP_DL_SPEED_TRIMMED INTEGER, SP_UL_MONITOR_TYPE INTEGER, SP_UL_SPEED_TRIMMED INTEGER, SP_UL_SPEED_TRIMMED_BUFF INTEGER, PUBLIC_IP TEXT, WF_IP INTEGER, WF_SSID TEXT, KEY_APP_PERFORMANCE TEXT)");
        legacy.execSQL("INSERT INTO speed VALUES (NULL, 1000, 1.5, 2.5, 0, 'Op', 'Sim', 60, 45, 50, 70, 80, 9000, 2, 100, 700, '203.0.113.9', 16820416, NULL, NULL)");
        legacy.setVersion(3035000);
        legacy.close();

        SpeedTestResult migrated = SpeedTestDatabase.getInstance(context).frontendDao().getLastResult();
        assertEquals("Mobile", migrated.name);
        assertEquals(45, migrated.latency);
        assertEquals(700, migrated.uploadSpeed);
        assertEquals("192.168.0.1", migrated.internalIp);
        assertEquals(-1, migrated.networkType);
        SpeedTestDatabase.instance.speedTestDao().insert(new AppChoice("Spotify", 1));
    }
}
