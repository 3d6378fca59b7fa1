package n.c.a.t;

import android.content.Context;

/**
 * The routine SDK's collection switch, as updateValue stores it.
 */
public class CollectionSwitch {

    /**
     * True while background collection is on: "oscontribution" pref_data_collection_enabled, which
     * updateValue sets for a positive run speed and clears for 0. Off until it was first switched on.
     */
    public static boolean isEnabled(Context context) {
        return context.getSharedPreferences("oscontribution", 0).getBoolean("pref_data_collection_enabled", false);
    }
}
