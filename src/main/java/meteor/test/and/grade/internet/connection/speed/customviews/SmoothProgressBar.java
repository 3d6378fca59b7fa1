/*
 * ProgressBar whose progress drawable is tinted with a SRC_ATOP color filter, either at once
 * through setColor or by fading from the current color to a new one over animationDuration
 * milliseconds.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.animation.ColorInterpolator;

public class SmoothProgressBar extends ProgressBar {

    public int color = 0;
    public int animationDuration = 900;

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        if(color == this.color) {
            return;
        }

        this.color = color;

        // mutate() keeps the tint on this bar's own drawable state.
        getProgressDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        invalidate();
    }

    public void setColorChangeAnimationDuration(int duration) {
        if(duration == animationDuration) {
            return;
        }

        animationDuration = duration;
    }

    /**
     * color is set to the target as soon as the fade starts, so a repeat call with the same color
     * returns at once, and a new call made mid-fade starts from that target rather than from the
     * color on screen.
     */
    public void animateColor(int col) {
        if(col == color) {
            return;
        }

        final ColorInterpolator colorInterpolator = new ColorInterpolator(color, col);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(animationDuration);

        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                getProgressDrawable().mutate().setColorFilter(colorInterpolator.interpolate(animation.getAnimatedFraction()), PorterDuff.Mode.SRC_ATOP);
            }
        });
        colorAnimator.start();

        this.color = col;
    }
}
