/*
 * Runs after the first layout of the speed test card: it records the card's size on the fragment,
 * moves the card, header and app list just past the screen edges, and starts the intro circles.
 * While an intro is pending it also disables the tabs and schedules their re-enabling together
 * with the tips.
 */
package app.map;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewTreeObserver;

import meteor.test.and.grade.internet.connection.speed.managers.PreferencesManager;

/**
 * Handler class for checking when the main screen's views have been initialized.
 */
public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final SpeedTestFragment activity;

    public LayoutListener(SpeedTestFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // remove listener to prevent code from being executed a second time
        ViewTreeObserver observer =
                activity.speedTestCard.getViewTreeObserver();
        observer.removeOnGlobalLayoutListener(this);
        activity.screenWidth = activity.speedTestCard.getWidth();
        activity.screenHeight = activity.speedTestCard.getHeight();
        // Offsetting by the card's own size places each view just outside, e.g. a 1080 by 1600
        // card moves to y=1600 and the header to x=1080.
        activity.speedTestCard.setY(activity.screenHeight);
        activity.headerLayout.setX(activity.screenWidth);
        activity.appRecyclerView.setX(activity.screenWidth);
        int introDelay = 0;
        SharedPreferences pref = PreferencesManager.getInstance().getPreferences();
        if (!pref.getBoolean("pref_monster_dialog_welcome", false)) {
            // longer intro if user has not seen monster dialog
            introDelay = 2000;
        }
        if (activity.isIntroPending()) {
            activity.setTabsEnabled(false);
            Handler handler = activity.handler;
            // Fires after 1700 ms when the welcome dialog was already seen and 3700 ms otherwise;
            // tabs stay disabled until then.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.setTabsEnabled(true);
                    activity.showTipsWhenReady();
                }
            }, introDelay + 1700);
        }
        activity.showIntroCircles();
    }

}
