package app.sdk.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;
import com.raltatia.datacollection.exceptions.SdkNotInitialisedException;

import java.util.List;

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
    public void theConfigRetryIsScheduledOnceAsAJobAfterItsDelay() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("oscontribution", 0).edit().putString("key_client_key", "a key of this test").commit();

        SdkHelpers.startRemoteConfigRetry(context, 6);
        SdkHelpers.startRemoteConfigRetry(context, 6);

        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(RemoteConfigRetryJobService.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(6 * 3600000L, jobs.get(0).getMinLatencyMillis());
    }
}
