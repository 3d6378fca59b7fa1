package n.b.a.d.w;

import android.util.Log;
import android.view.View;

/**
 * Small view and logging helpers the screens call under this short name.
 */
public class z {

    /** Logs an exception caught by a screen or view under its tag. */
    public static void p(String tag, Throwable e) {
        Log.e(tag, "exception", e);
    }

    /** Sets the view's padding (left, top, right, bottom). */
    public static void U0(View view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
