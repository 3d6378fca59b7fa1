package app.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.sending.SendSingleDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.apikey.DeviceInfoProvider;
import app.config.ConfigHolder;
import app.config.ConfigLoaderTest;
import app.measurement.SpeedDatabase;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;
import stubs.server.DataServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UploadTest {

    private DataServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        MeasurementDatabase.instance = null;
        MeasurementDatabase.database = null;
        SpeedDatabase.instance = null;
        SpeedDatabase.database = null;
        ReportDatabase.instance = null;
        ReportDatabase.database = null;
        SendPolicy.nextSendTime = 0L;
        SendPolicy.lastSendTime = 0L;
        server = new DataServer("test-id", "test-hmac");
        ConfigLoaderTest.storeTestKey(context, server.url());
        setCollection(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bulkSendDeliversSignedRowsAndRemovesThem() throws Exception {
        storeRows();

        SendExecutor.sendMeasurements();

        JSONObject core = uploaded("core");
        JSONObject speed = uploaded("speed");
        assertEquals(3, core.getJSONArray("reports").length());
        assertEquals(2, speed.getJSONArray("reports").length());
        assertTrue(core.getJSONObject("installation").length() > 0);
        assertEquals(0, count(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements"));
        assertEquals(0, count(SpeedDatabase.getInstance().getDatabase(), "speed"));
        assertTrue(ReportDatabase.getInstance().getLastSuccessTime(SendSingleDatabase.SendSchedule.STANDARD) > 0L);
    }

    @Test
    public void serverErrorLeavesRowsPending() throws Exception {
        storeRows();
        server.status = 500;

        SendExecutor.sendMeasurements();

        assertTrue(server.received.size() >= 2);
        assertEquals(3, count(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements"));
        assertEquals(2, count(SpeedDatabase.getInstance().getDatabase(), "speed"));
        assertEquals(0L, ReportDatabase.getInstance().getLastSuccessTime(SendSingleDatabase.SendSchedule.STANDARD));
    }

    @Test
    public void collectionOffSendsNothing() throws Exception {
        storeRows();
        setCollection(false);

        SendExecutor.sendMeasurements();
        assertFalse(SendPolicy.trySendDaily(ConfigHolder.getInstance().config, ReportDatabase.getInstance()));

        assertTrue(server.received.isEmpty());
        assertEquals(3, count(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements"));
    }

    @Test
    public void dailyReportIsSentWhenDueAndNotAgainAfterIt() throws Exception {
        ReportDatabase reportDB = ReportDatabase.getInstance();
        assertTrue(SendPolicy.trySendDaily(ConfigHolder.getInstance().config, reportDB));

        ReportDatabase.SendRecordBuilder record = new ReportDatabase.SendRecordBuilder();
        record.schedule = SendSingleDatabase.SendSchedule.DAILY;
        new SendRunnable(new SendRequest(DeviceInfoProvider.load(PrefStore.Holder.INSTANCE),
                ConfigHolder.getInstance().config), record).run();

        JSONObject daily = uploaded("daily");
        assertEquals(1, daily.getJSONArray("reports").length());
        assertTrue(reportDB.getLastSuccessTime(SendSingleDatabase.SendSchedule.DAILY) > 0L);
        SendPolicy.nextSendTime = 0L;
        SendPolicy.lastSendTime = 0L;
        assertFalse(SendPolicy.trySendDaily(ConfigHolder.getInstance().config, reportDB));
    }

    private void storeRows() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            insert(MeasurementDatabase.getInstance().getDatabase(), "composite_measurements", now + i);
        }
        for (int i = 0; i < 2; i++) {
            insert(SpeedDatabase.getInstance().getDatabase(), "speed", now + i);
        }
    }

    private static void insert(SQLiteDatabase db, String table, long time) {
        ContentValues values = new ContentValues();
        values.put("TIME", time);
        db.insertOrThrow(table, null, values);
    }

    private static long count(SQLiteDatabase db, String table) {
        return db.compileStatement("select count(*) from " + table).simpleQueryForLong();
    }

    /** The one upload of this type; it must carry a valid signature. */
    private JSONObject uploaded(String type) {
        JSONObject body = null;
        for (DataServer.Upload upload : server.received) {
            if (upload.type.equals(type)) {
                assertTrue(upload.signatureValid);
                assertEquals(null, body);
                body = upload.body;
            }
        }
        assertTrue(type + " was not uploaded", body != null);
        return body;
    }

    private void setCollection(boolean on) {
        context.getSharedPreferences("oscontribution", 0).edit()
                .putBoolean("pref_data_collection_enabled", on).commit();
    }
}
