package app.upload;

import android.os.Bundle;

import app.bundle.BundleMatcher;

/**
 * Never reports two bundles as equal.
 */
public class NoOpBundleMatcher implements BundleMatcher {

	@Override
	public boolean matches(Bundle bundle1, Bundle bundle2) {
		return false;
	}

}
