package app.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SdkHelpersTest {

    @Test
    public void collectionCannotBeSwitchedBeforeTheSdkHasAKey() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            SdkHelpers.updateValue(context, 2);
            fail();
        } catch (SdkNotInitialisedException expected) {
        }
        assertFalse(context.getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false));
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void collectionOnIsStoredAndHandedToTheRoutineService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("oscontribution", 0);
        prefs.edit().putString("key_client_key", "a key of this test").commit();

        SdkHelpers.updateValue(context, 2);

        assertTrue(prefs.getBoolean("pref_data_collection_enabled", false));
        assertEquals(2, prefs.getInt("runSpeed", -1));
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.raltatia.datacollection.routines.RoutineService", started.getComponent().getClassName());
        assertEquals("ACTION_INIT_SDK", started.getStringExtra("extras_action_name"));
        assertEquals(2, started.getIntExtra("extras_sdk_method", -10));
    }
}
