package app.measurement.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.raltatia.datacollection.schedules.ScheduleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sdk.helpers.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationMeasurement2Test {

    @Test
    public void withoutAFixLacksRecentLocationIsRaisedOnEveryRunWhileItsEventIsMonitored() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        FusedLocationProvider.Holder.INSTANCE.locationClient = null;
        FusedLocationProvider.Holder.INSTANCE.listeners.clear();
        FusedLocationProvider.Holder.INSTANCE.lastResult = null;

        ScheduleManager.Event.LACKS_RECENT_LOCATION.startMonitoring();
        new LocationMeasurement2().retrieveResult();
        new LocationMeasurement2().retrieveResult();
        ScheduleManager.Event.LACKS_RECENT_LOCATION.stopMonitoring();
        new LocationMeasurement2().retrieveResult();

        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(ScheduleManager.Event.LACKS_RECENT_LOCATION, started.getSerializableExtra("extras_event"));
        }
        assertNull(shadowOf(app).getNextStartedService());
    }
}
