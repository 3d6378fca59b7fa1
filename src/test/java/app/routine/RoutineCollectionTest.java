package app.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.routines.RoutineDatabase;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.timebased.PeriodicReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContextExtKt;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.config.ConfigLoaderTest;
import app.sdk.control.NdcSdkController;
import lib.sdk.collection.threading.RoutineExecutors;
import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;
import n.c.a.q.schedule.AlarmStore;
import stubs.server.ConfigServer;

// The manifest's application class is started by Robolectric itself. The routines keep measuring on
// their own threads after the test, so it runs in a sandbox of its own (instrumentedPackages), whose
// singletons no other test shares.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.routine")
public class RoutineCollectionTest {

    private ConfigServer server;

    @After
    public void tearDown() {
        server.stop();
        GlobalContextExtKt.stopKoin();
    }

    @Test
    public void consentRegistersTheRoutinesFromTheConfigWhoseAlarmRunsTheMeasurementAndConsentOffRemovesThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ConfigServer();
        ConfigLoaderTest.storeTestKey(app, server.url());
        PreferencesManager preferences = PreferencesManager.getInstance();
        NdcSdkController controller = new NdcSdkController(app, preferences);

        preferences.getPreferences().edit().putBoolean(PreferencesManager.KEY_HAS_USER_AGREED_TO_COLLECT_DATA, true).commit();
        controller.setEnabled(true);
        runRoutineService(app);

        assertEquals(1, server.requests.get());
        List<String> routines = names(RoutineDatabase.getInstance().getDatabase().rawQuery("select NAME from routines", null));
        assertTrue(routines.toString(), routines.contains("cells"));
        assertTrue(routines.toString(), routines.contains("daily"));
        List<String> alarms = names(AlarmStore.getInstance().getDatabase().rawQuery("select NAME from alarms", null));
        assertTrue(alarms.toString(), alarms.contains("daily"));

        // The "cells" routine's periodic alarm fires: its core measurement runs and stores a row.
        PeriodicReceiver.getInstance().onReceive(app, new Intent().putExtra("EXTRAS_ROUTINE_NAME", "cells"));
        SQLiteDatabase measurements = MeasurementDatabase.getInstance().getDatabase();
        long rows = 0;
        for (int i = 0; i < 100 && rows == 0; i++) {
            Thread.sleep(100);
            rows = DatabaseUtils.queryNumEntries(measurements, "composite_measurements");
        }
        assertEquals(1, rows);

        controller.setEnabled(false);
        runRoutineService(app);

        assertEquals(0, names(RoutineDatabase.getInstance().getDatabase().rawQuery("select NAME from routines", null)).size());
        assertEquals(0, names(AlarmStore.getInstance().getDatabase().rawQuery("select NAME from alarms", null)).size());
    }

    /** Runs the routine service with the intent last started, then waits for the actions it queued. */
    private static void runRoutineService(Application app) throws Exception {
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(RoutineService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildService(RoutineService.class, intent).create().startCommand(0, 1);
        RoutineExecutors.getExecutor().submit(() -> { }).get();
    }

    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
