package app.ui;

import android.content.Context;

import sdk.data.collection.remote.SpeedTestCallback;

/** Hands the speed-test figures to the app's callback that started the test. */
public class RemoteUiListener implements SpeedTestUiListener {
    public final Context context;
    public final SpeedTestCallback remote;

    public RemoteUiListener(Context context, SpeedTestCallback remote) {
        this.context = context;
        this.remote = remote;
    }
}
