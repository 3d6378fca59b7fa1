package com.raltatia.datacollection.measurements.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import app.core.sdk.current.common.model.intent.DialogHost;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.sdk.helpers.MeasurementSchema;
import sdk.collect.core.common.api.measurements.wifi.WifiInfoReader;
import sdk.collect.core.common.api.measurements.wifi.WifiScanner;
import sdk.core.common.current.environment.SdkEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SnapshotRowTest {

    @Test
    public void resultsFillOneRowOfTheSnapshotTable() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        shadowOf(wifi).setRssi(-55);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 73).putExtra(BatteryManager.EXTRA_SCALE, 100));

        CurrentWifiMeasurementResult wifiResult = new CurrentWifiMeasurementResult();
        wifiResult.wifiInfoSource = new WifiScanner(wifiManager, DeviceState.Holder.INSTANCE, SdkEnvironment.getInstance());
        wifiResult.dhcpSource = new WifiInfoReader(wifiManager, DeviceState.Holder.INSTANCE);
        BatteryMeasurementResult battery = new BatteryMeasurementResult();
        battery.updateFromIntent(new DialogHost(app));
        LightMeasurementResult light = new LightMeasurementResult();
        light.reading = 321f;
        light.accuracy = 3;

        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + MeasurementSchema.getSaveableFieldsSchema() + ")");
        ContentValues values = new ContentValues();
        wifiResult.fillContentValues(values);
        battery.fillContentValues(values);
        light.fillContentValues(values);
        db.insertOrThrow("composite_measurements", null, values);

        Cursor row = db.rawQuery("select WF_SSID, WF_RSSI, BT_LEVEL, LIGHT, LIGHT_ACC from composite_measurements", null);
        row.moveToFirst();
        assertEquals("home", row.getString(0).replace("\"", ""));
        assertEquals(-55, row.getInt(1));
        assertEquals(73, row.getInt(2));
        assertEquals(321f, row.getFloat(3), 1e-3);
        assertEquals(3, row.getInt(4));
        row.close();
    }
}
