package meteor.test.and.grade.internet.connection.speed.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import com.google.firebase.analytics.FirebaseAnalytics

/*
 * Class for easy use of Analytics
 */

/**
 * Single shared instance; until init runs (analytics off), mFirebaseAnalytics stays null and
 * reports and events are dropped.
 */
object Analytics {

    @JvmField
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    const val TAG = "Analytics"

    const val ANALYTICS_PARAM_ACTION = "action"
    const val ANALYTICS_PARAM_LABEL = "label"

    //---------------------------------------------------------

    @JvmStatic
    fun init(context: Context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    @JvmStatic
    fun reportScreenView(activity: Activity, screenName: String) {
        mFirebaseAnalytics?.setCurrentScreen(activity, screenName, null)
    }

    /*
     * Various trackEvent() convenience methods
     */

    @JvmStatic
    fun trackEvent(category: String, action: String) {
        trackEvent(category, action, null, null)
    }

    @JvmStatic
    fun trackEvent(category: String, action: String, label: String?) {
        trackEvent(category, action, label, null)
    }

    /*
     * Generic method for tracking event
     */
    @JvmStatic
    fun trackEvent(category: String, action: String, label: String?, value: Int?) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category)
        bundle.putString(ANALYTICS_PARAM_ACTION, action)
        // Null or empty labels are left out of the bundle rather than sent as blank.
        if (!TextUtils.isEmpty(label)) {
            bundle.putString(ANALYTICS_PARAM_LABEL, label)
        }
        // The Integer is widened to long because the value parameter is stored with putLong.
        if (value != null) {
            bundle.putLong(FirebaseAnalytics.Param.VALUE, value.toLong())
        }

        // The event name is the category; action, label and value travel only as bundle
        // parameters.
        mFirebaseAnalytics?.logEvent(category, bundle)
    }
}
