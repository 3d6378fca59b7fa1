/*
 * Bundle comparator that treats two job bundles as equal exactly when
 * RemoteConfigRetryJobService.shouldRetry returns true for them.
 */
package app.config;

import android.os.Bundle;

import lib.sdk.collection.jobs.BundleComparator;
import com.raltatia.datacollection.configurations.RemoteConfigRetryJobService;

public class RemoteConfigRetryCallback implements BundleComparator {
    @Override
    public boolean areEqual(Bundle bundle, Bundle bundle2) {
        return RemoteConfigRetryJobService.shouldRetry(bundle, bundle2);
    }
}
