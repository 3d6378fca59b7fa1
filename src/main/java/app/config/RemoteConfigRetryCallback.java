package app.config;

import android.os.Bundle;

import app.jobs.RetryCallback;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

public class RemoteConfigRetryCallback implements RetryCallback {
    @Override
    public boolean shouldRetry(Bundle bundle, Bundle bundle2) {
        // Delegates unchanged to RemoteConfigRetryJobService, so the retry rules live there.
        return RemoteConfigRetryJobService.shouldRetry(bundle, bundle2);
    }
}
