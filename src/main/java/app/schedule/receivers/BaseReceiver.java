package app.schedule.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A receiver whose work is framed by onSendStart and onSendStop; subclasses handle the intent.
 */
public abstract class BaseReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        onSendStart();
        onReceive(intent);
        onSendStop();
    }

    public abstract void onSendStart();

    public abstract void onReceive(Intent intent);

    public abstract void onSendStop();

    public abstract String getLogTag();
}
