/*
 * Holds one Android Context, set at construction, in a public field.
 */
package app.measurement.collect;

import android.content.Context;

public class ContextHolder {
    public Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

}
