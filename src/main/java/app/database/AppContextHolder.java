package app.database;

import android.content.Context;

/**
 * The context a database migration runs with.
 */
public class AppContextHolder {
    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context;
    }
}
