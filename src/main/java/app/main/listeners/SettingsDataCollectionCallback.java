/*
 * A result callback made with an activity and an integer code. Only the code is used when the
 * result arrives; the activity is just stored.
 */
package app.main.listeners;

import android.os.RemoteException;

import app.results.ResultCallback;
import app.sdk.helpers.AppContextHolder;
import sdk.data.collection.remote.GdprConsentResult;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class SettingsDataCollectionCallback implements ResultCallback<GdprConsentResult> {

    public final SettingsDataCollectionActivity activity;
    public final int requestCode;

    public SettingsDataCollectionCallback(SettingsDataCollectionActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * Reports the collection value (the request code) to the SDK's service once it is bound.
     */
    @Override
    public void onResult(GdprConsentResult service) {
        try {
            service.applyValue(requestCode);
        } catch (RemoteException e) {
            // A RemoteException from the remote call is logged under this class's tag and not
            // rethrown, so the caller sees no failure.
            AppContextHolder.printException("SettingsDataCollectionCallback", e);
        }
    }
}
