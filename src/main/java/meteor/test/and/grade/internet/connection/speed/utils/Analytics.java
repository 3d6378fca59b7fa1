package meteor.test.and.grade.internet.connection.speed.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

/*
 * Class for easy use of Analytics
 */

public enum Analytics {

    /**
     * Single shared instance; init must run before any report or track call, since
     * mFirebaseAnalytics stays null until then.
     */
    INSTANCE();

    public FirebaseAnalytics mFirebaseAnalytics;

    public static final String TAG = "Analytics";

    public static final String ANALYTICS_PARAM_ACTION = "action";
    public static final String ANALYTICS_PARAM_LABEL = "label";

    //---------------------------------------------------------

    public void init(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void reportScreenView(Activity activity, String screenName) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /*
     * Various trackEvent() convenience methods
     */

    public void trackEvent(String category, String action) {
        trackEvent(category, action, null, null);
    }

    public void trackEvent(String category, String action, String label) {
        trackEvent(category, action, label, null);
    }

    /*
     * Generic method for tracking event
     */
    public void trackEvent(String category, String action, String label, Integer value) {

        // Built for logging but never used in this method.
        String message = "trackEvent() called with: category = [" + category + "], action = [" + action + "], label = [" + label + "], value = [" + value + "]";

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putString(ANALYTICS_PARAM_ACTION, action);
        // Null or empty labels are left out of the bundle rather than sent as blank.
        if (!TextUtils.isEmpty(label)) {
            bundle.putString(ANALYTICS_PARAM_LABEL, label);
        }
        // The Integer is widened to long because the value parameter is stored with putLong.
        if (value != null) {
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        }

        // The event name is the category; action, label and value travel only as bundle
        // parameters.
        mFirebaseAnalytics.a.d(null, category, bundle, false, true, null);
    }
}
