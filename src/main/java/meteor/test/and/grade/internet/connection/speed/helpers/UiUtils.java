package meteor.test.and.grade.internet.connection.speed.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

/**
 * Speed-test screen helpers (unit conversion and fragment checks are in ActivityNavigator).
 */
public class UiUtils {

    /** How far the intro circles start from the centre: 80 dp in pixels. */
    public static int getIntroCircleOffset() {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                Resources.getSystem().getDisplayMetrics()));
    }

    /** True when the active network is a mobile (cellular) one. */
    public static boolean isOnMobileData(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Shows a speed on its circle. The circle's scale is the awesome threshold divided by 1000 (as
     * the caller sets it), so the speed is divided the same way.
     */
    public static void updateSpeedCircle(Context context, Circle circle, int awesomeMax, long speed, boolean animate) {
        circle.setMaxValue(awesomeMax);
        float value = speed / 1000f;
        if (animate) {
            circle.animateValue(value);
        } else {
            circle.setValue(value);
        }
    }
}
