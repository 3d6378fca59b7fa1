package com.raltatia.datacollection.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;

import com.raltatia.datacollection.measurements.MeasurementDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.services.BaseServiceConnection;
import sdk.data.collection.remote.SurveyInterface;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyServiceTest {

    @Test
    public void anAppExperienceReportIsStoredForUpload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent().setClassName(activity, SurveyService.class.getName());
        SurveyService service = Robolectric.buildService(SurveyService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(activity, SurveyService.class), service.onBind(intent));

        // As the app-grading screen reports a grade once the service is bound.
        BaseServiceConnection connection = new BaseServiceConnection(SurveyService.class.getName()) {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                try {
                    SurveyInterface.Stub.asInterface(binder).reportAppExperience("com.example.app", "overall", "GOOD", "  fast  ", 1);
                } catch (RemoteException e) {
                    throw new AssertionError(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        connection.bind(activity);

        Cursor row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            if (MeasurementDatabase.database != null) {
                Cursor c = MeasurementDatabase.database.rawQuery("select NAME, RP_APPQOE_PACKAGE, RP_APPQOE_EXPERIENCE, RP_APPQOE_COMMENT, RP_APPQOE_LAST_USED from composite_measurements where NAME = ?", new String[] {"meteor-qoe"});
                if (c.moveToFirst()) row = c; else c.close();
            }
        }
        assertTrue(row != null);
        assertEquals("meteor-qoe", row.getString(0));
        assertEquals("com.example.app", row.getString(1));
        assertEquals("GOOD", row.getString(2));
        assertEquals("fast", row.getString(3));
        assertEquals(1, row.getInt(4));
        row.close();
    }
}
