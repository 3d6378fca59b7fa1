package app.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.raltatia.datacollection.measurements.MeasurementDatabase;
import com.raltatia.datacollection.measurements.MeasurementManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.sdk.helpers.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CompositeMeasurementTest {

    @Before
    public void freshLocationProvider() {
        // The shared provider is wired to the app of the test that used it first; each test has its own app.
        app.measurement.collect.FusedLocationProvider.Holder.INSTANCE.locationClient = null;
        app.measurement.collect.FusedLocationProvider.Holder.INSTANCE.listeners.clear();
    }

    @Test
    public void coreSnapshotStoresOneRowCarryingTheDeviceState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells = Collections.singletonList(CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(1234).setPci(7).setTac(42)
                        .setMcc("262").setMnc("01").build()).build());
        shadowOf(telephony).setAllCellInfo(cells);
        shadowOf(telephony).setCallbackCellInfos(cells);
        shadowOf(telephony).setNetworkOperator("26201");

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setRssi(-55);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100));

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);

        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        CompositeMeasurement composite = new CompositeMeasurement();
        CountDownLatch done = new CountDownLatch(1);
        composite.addOnFinishListener(done::countDown);
        composite.perform(new MeasurementInstruction("core", MeasurementManager.MeasurementClass.CORE, true));

        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {321f}).setAccuracy(3).build(), light);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        assertTrue(done.await(15, TimeUnit.SECONDS));
        Cursor row = MeasurementDatabase.database.rawQuery("select * from composite_measurements where NAME = ?", new String[] {"core"});
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals(1234, row.getInt(row.getColumnIndexOrThrow("LTE_CI")));
        assertEquals("home", row.getString(row.getColumnIndexOrThrow("WF_SSID")).replace("\"", ""));
        assertEquals(73, row.getInt(row.getColumnIndexOrThrow("BT_LEVEL")));
        assertEquals(321f, row.getFloat(row.getColumnIndexOrThrow("LIGHT")), 1e-3);
        assertEquals(52.5, row.getDouble(row.getColumnIndexOrThrow("LATITUDE")), 1e-9);
        row.close();
    }

    @Test
    public void cellScanStoresARowPerCell() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cells = java.util.Arrays.asList(
                CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(
                        CellIdentityLteBuilder.newBuilder().setCi(1).setMcc("262").setMnc("01").build()).build(),
                CellInfoLteBuilder.newBuilder().setCellIdentity(
                        CellIdentityLteBuilder.newBuilder().setCi(2).setMcc("262").setMnc("01").build()).build());
        shadowOf(telephony).setAllCellInfo(cells);
        shadowOf(telephony).setCallbackCellInfos(cells);
        shadowOf(telephony).setNetworkOperator("26201");

        new app.measurement.collect.CellScanMeasurement().perform(
                new MeasurementInstruction("scan", MeasurementManager.MeasurementClass.CELL_SCAN, true));

        Cursor rows = MeasurementDatabase.database.rawQuery("select NAME from cell_scan", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("scan", rows.getString(0));
        rows.close();

        // A scan that is not stored finishes too.
        app.measurement.collect.CellScanMeasurement unsaved = new app.measurement.collect.CellScanMeasurement();
        CountDownLatch finished = new CountDownLatch(1);
        unsaved.addOnFinishListener(finished::countDown);
        unsaved.perform(new MeasurementInstruction("unsaved", MeasurementManager.MeasurementClass.CELL_SCAN, false));
        assertEquals(0, finished.getCount());
    }

    @Test
    public void aFreshScanAnsweringAfterTheWaitLeavesTheReturnedCellsAlone() {
        Application context = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = context;
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cached = Collections.singletonList(CellInfoLteBuilder.newBuilder().setCellIdentity(
                CellIdentityLteBuilder.newBuilder().setCi(1).build()).build());
        shadowOf(telephony).setAllCellInfo(cached);
        shadowOf(telephony).setCallbackCellInfos(Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setCi(2).build()).build()));
        List<Runnable> late = new java.util.ArrayList<>();

        List<CellInfo> cells = new app.measurement.collect.CellInfoCollector(context,
                sdk.core.common.current.environment.SdkEnvironment.getInstance(), app.device.DeviceState.Holder.INSTANCE,
                late::add, new sdk.executors.CellScanExecutor(), app.config.ConfigHolder.getInstance().config)
                .collectCellInfo(telephony);
        assertEquals(1, late.size());
        late.get(0).run();
        assertEquals(cached, cells);
    }

    @Test
    public void publicIpComesFromTheEchoEndpointAndIsKept() throws Exception {
        AppContextHolder.appContext = RuntimeEnvironment.getApplication();
        stubs.server.IpEchoServer echo = new stubs.server.IpEchoServer();
        try {
            app.config.ConfigHolder.getInstance().config = new app.config.AppConfig(
                    new org.json.JSONObject().put("public_ip_endpoint", echo.url()));
            app.measurement.collect.PublicIpMeasurement measurement = new app.measurement.collect.PublicIpMeasurement();
            measurement.perform(new MeasurementInstruction("ip", MeasurementManager.MeasurementClass.PUBLIC_IP, true));

            assertEquals("127.0.0.1", measurement.lastResult.publicIp);
            assertEquals("127.0.0.1", app.util.PrefStore.Holder.INSTANCE.getPreferences().getString("last_public_ip", ""));
        } finally {
            echo.stop();
            app.config.ConfigHolder.getInstance().config = new app.config.AppConfig(new org.json.JSONObject());
        }
    }
}
