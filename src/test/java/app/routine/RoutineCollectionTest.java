package app.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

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
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The device answers cell-info updates; unanswered, the cell step waits 2 s per SIM, past the
        // location step's 2 s window, before the test can report a fix.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallbackCellInfos(new ArrayList<>());

        preferences.getPreferences().edit().putBoolean(PreferencesManager.KEY_HAS_USER_AGREED_TO_COLLECT_DATA, true).commit();
        controller.setEnabled(true);
        runRoutineService(app);

        assertEquals(1, server.requests.get());
        List<String> routines = names(RoutineDatabase.getInstance().getDatabase().rawQuery("select NAME from routines", null));
        assertTrue(routines.toString(), routines.contains("cells"));
        assertTrue(routines.toString(), routines.contains("daily"));
        List<String> alarms = names(AlarmStore.getInstance().getDatabase().rawQuery("select NAME from alarms", null));
        assertTrue(alarms.toString(), alarms.contains("daily"));

        // The "cells" routine's periodic alarm fires: its core measurement runs and stores a row,
        // without location while the device has no fix, with the fix it reports during the next run.
        SQLiteDatabase measurements = MeasurementDatabase.getInstance().getDatabase();
        for (int run = 1; run <= 2; run++) {
            PeriodicReceiver.getInstance().onReceive(app, new Intent().putExtra("EXTRAS_ROUTINE_NAME", "cells"));
            if (run == 2) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(48.2082);
                fix.setLongitude(16.3738);
                fix.setAccuracy(8f);
                fix.setTime(System.currentTimeMillis());
                Shadows.shadowOf(locations).simulateLocation(fix);
            }
            long rows = 0;
            for (int i = 0; i < 100 && rows < run; i++) {
                Thread.sleep(100);
                rows = DatabaseUtils.queryNumEntries(measurements, "composite_measurements");
            }
            assertEquals(run, rows);
        }
        Cursor row = measurements.rawQuery("select LATITUDE, LONGITUDE, LOC_PROVIDER from composite_measurements order by _id", null);
        row.moveToFirst();
        assertEquals("", row.getString(0) + row.getString(1) + row.getString(2));
        row.moveToNext();
        assertEquals(48.2082, row.getDouble(0), 1e-9);
        assertEquals(16.3738, row.getDouble(1), 1e-9);
        assertEquals("gps", row.getString(2));
        row.close();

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
