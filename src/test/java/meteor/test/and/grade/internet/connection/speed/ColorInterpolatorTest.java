package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import app.animation.ColorInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorInterpolatorTest {

    @Test
    public void blendsAcrossTheShortHueChord() {
        ColorInterpolator interpolator = new ColorInterpolator(Color.RED, Color.MAGENTA);
        assertEquals(Color.RED, interpolator.interpolate(0f));
        assertEquals(Color.MAGENTA, interpolator.interpolate(1f));
        int middle = interpolator.interpolate(0.5f);
        // red to magenta passes through neither green nor blue-only hues
        assertTrue(Color.red(middle) > 200);
        assertTrue(Color.green(middle) < 40);
    }
}
