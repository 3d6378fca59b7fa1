package lib.sdk.collection.jobs;

import android.os.Bundle;

/**
 * Tells whether two jobs' extras stand for the same job.
 */
public interface BundleComparator {
    boolean areEqual(Bundle bundle, Bundle otherBundle);
}
