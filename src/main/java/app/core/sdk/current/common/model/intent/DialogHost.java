package app.core.sdk.current.common.model.intent;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Gives the last sticky battery-changed broadcast, or null when there is none.
 */
public class DialogHost {
    private final Context context;

    public DialogHost(Context context) {
        this.context = context;
    }

    public Intent getIntent() {
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }
}
