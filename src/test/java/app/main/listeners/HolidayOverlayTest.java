package app.main.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HolidayOverlayTest {

    @Test
    public void snowFallsInTheSeasonOnly() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0);
        prefs.edit().putBoolean("pref_holidays_mode", false).commit(); // so today's date starts nothing
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        prefs.edit().putBoolean("pref_holidays_mode", true).commit();
        View content = activity.findViewById(android.R.id.content);

        activity.startHolidayOverlay(new GregorianCalendar(2026, Calendar.JANUARY, 8));
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.animationOverlay);

        activity.startHolidayOverlay(new GregorianCalendar(2026, Calendar.DECEMBER, 18));
        content.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.animationOverlay);
        assertEquals(100, activity.animationOverlay.items.size());
        assertEquals(content, activity.animationOverlay.items.get(0).view.getParent());
    }
}
