package com.raltatia.datacollection.measurements.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import app.measurement.collect.LocationReceiver;
import app.measurement.collect.LocationProvider;
import app.sdk.helpers.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationMeasurementResultTest {

    @Before
    public void freshLocationProvider() {
        // The shared provider is wired to the app of the test that used it first; each test has its own app.
        app.measurement.collect.FusedLocationProvider.Holder.INSTANCE.locationClient = null;
        app.measurement.collect.FusedLocationProvider.Holder.INSTANCE.listeners.clear();
    }

    @Test
    public void locationColumnsStayEmptyWithoutPermissionAndCarryTheFixWithIt() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocationMeasurementResult result = new LocationMeasurementResult();
        LocationReceiver receiver = location -> { };

        LocationProvider provider = result.getLocationProvider();
        provider.addListener(receiver);
        ContentValues denied = result.fillContentValues(new ContentValues());
        assertEquals("", denied.get("LATITUDE"));
        assertEquals(true, denied.get("LOC_ENABLED"));
        provider.removeListener(receiver);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        provider.addListener(receiver);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.5);
        fix.setLongitude(13.4);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        shadowOf(((app.measurement.collect.FusedLocationProvider) provider).handlerThread.getLooper()).idle();

        ContentValues values = result.fillContentValues(new ContentValues());
        assertEquals(52.5, values.getAsDouble("LATITUDE"), 1e-9);
        assertEquals(13.4, values.getAsDouble("LONGITUDE"), 1e-9);
        assertEquals(8f, values.getAsFloat("LOC_ACCURACY"), 1e-6);
        assertEquals("gps", values.get("LOC_PROVIDER"));
    }
}
