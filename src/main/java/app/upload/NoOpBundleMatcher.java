/*
 * Reports any two bundles as unequal, whatever they contain, even when both are the same bundle.
 */
package app.upload;

import android.os.Bundle;

import lib.sdk.collection.jobs.BundleComparator;

public class NoOpBundleMatcher implements BundleComparator {

	@Override
	public boolean areEqual(Bundle bundle1, Bundle bundle2) {
		return false;
	}

}
