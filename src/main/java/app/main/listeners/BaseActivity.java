package app.main.listeners;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import app.animation.AnimationOverlay;

/**
 * Base of every screen: in the holiday season, when the holiday mode is on (the default), snow
 * falls over the screen's content.
 */
public class BaseActivity extends AppCompatActivity {

    public AnimationOverlay animationOverlay;

    @Override
    protected void onResume() {
        super.onResume();
        startHolidayOverlay(Calendar.getInstance());
    }

    /** The season runs from December 18 through January 7. */
    public static boolean isHolidaySeason(Calendar now) {
        int month = now.get(Calendar.MONTH);
        int day = now.get(Calendar.DAY_OF_MONTH);
        return month == Calendar.DECEMBER && day >= 18
                || month == Calendar.JANUARY && day <= 7;
    }

    /**
     * Starts the snow once the content has its size, unless it runs already, the holiday mode
     * ("pref_holidays_mode" in the "preferences" file) is off, or it is not the season.
     */
    public void startHolidayOverlay(Calendar now) {
        if (animationOverlay != null || !isHolidaySeason(now)
                || !getSharedPreferences("preferences", MODE_PRIVATE).getBoolean("pref_holidays_mode", true)) {
            return;
        }
        View content = getWindow().getDecorView().findViewById(android.R.id.content);
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutAnimationStarter(this, content));
        }
    }
}
