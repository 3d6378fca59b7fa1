package n.c.a.q.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes SCREEN_ON on to the dispatcher, which wakes the periodic loops waiting for the screen.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public final ScreenStateDispatcher dispatcher;

    public ScreenReceiver(ScreenStateDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("android.intent.action.SCREEN_ON".equals(intent.getAction())) {
            dispatcher.onScreenChanged(true);
        }
    }
}
