package app.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;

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
}
