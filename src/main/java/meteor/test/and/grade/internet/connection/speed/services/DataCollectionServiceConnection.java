package meteor.test.and.grade.internet.connection.speed.services;

import android.content.ComponentName;
import android.os.IBinder;

import app.results.ResultCallback;
import sdk.data.collection.remote.GdprConsentResult;

/**
 * Binds the SDK's synchronous service and hands its consent interface to the callback once
 * connected.
 */
public class DataCollectionServiceConnection extends BaseServiceConnection {

    public final ResultCallback<GdprConsentResult> callback;

    public DataCollectionServiceConnection(ResultCallback<GdprConsentResult> callback) {
        super("com.raltatia.datacollection.internal.SynchronousService");
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        callback.onResult(GdprConsentResult.Stub.asInterface(service));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        isBound = false;
    }
}
