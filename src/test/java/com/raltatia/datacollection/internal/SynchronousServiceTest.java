package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import meteor.test.and.grade.internet.connection.speed.services.DataCollectionServiceConnection;
import sdk.data.collection.remote.GdprConsentResult;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SynchronousServiceTest {

    @Test
    public void consentTurnsAutoExportOnAndTheValueSwitchesCollection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("oscontribution", 0);
        prefs.edit().putString("key_client_key", "a key of this test").commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().setClassName(activity, SynchronousService.class.getName());
        SynchronousService service = Robolectric.buildService(SynchronousService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(activity, SynchronousService.class), service.onBind(intent));

        AtomicReference<GdprConsentResult> bound = new AtomicReference<>();
        DataCollectionServiceConnection connection = new DataCollectionServiceConnection(bound::set);
        connection.bind(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(connection.isBound);

        bound.get().setAutoExport(true);
        bound.get().applyValue(3);

        assertTrue(prefs.getBoolean("autoExport", false));
        assertTrue(prefs.getBoolean("pref_data_collection_enabled", false));
        assertEquals(3, prefs.getInt("runSpeed", -1));
    }
}
