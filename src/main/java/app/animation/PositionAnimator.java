/*
 * Moves a view to absolute x and y coordinates by playing two ObjectAnimators together in one
 * AnimatorSet. The default is an accelerate-decelerate interpolator loaded once in the
 * constructor. The simple method forwards with no callback and no interpolator override. Each call
 * builds a new set and keeps only the latest one in animatorSet.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.callbacks.AnimationEndCallback;

public class PositionAnimator {

    public AnimatorSet animatorSet;
    public Interpolator interpolator;

    public PositionAnimator(Context context) {
        // On Lollipop and later the interpolator is loaded from the framework resource; older
        // versions build the class directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate);
        } else {
            interpolator = new AccelerateDecelerateInterpolator();
        }
    }

    public void animatePosition(View view, float x, float y, int delay, int duration) {
        animatePositionWithCallback(view, x, y, delay, duration, null, null);
    }

    public void animatePositionWithCallback(final View view, float x, float y, int delay, int duration, final AnimationEndCallback callback, Interpolator interpolator) {
        if (view == null) {
            return;
        }

        // This animates the "x" and "y" properties, so setX and setY, from their current values to
        // the given ones.
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", x);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", y);

        animatorSet = new AnimatorSet();

        if (interpolator == null) {
            animatorSet.setInterpolator(this.interpolator);
        } else {
            animatorSet.setInterpolator(interpolator);
        }

        // A zero or negative delay leaves the set's default start delay.
        if (delay > 0) {
            animatorSet.setStartDelay(delay);
        }

        animatorSet.playTogether(xAnimator, yAnimator);

        // A non-positive duration falls back to 310 ms; for example, 0 gives 310.
        if (duration > 0) {
            animatorSet.setDuration(duration);
        } else {
            animatorSet.setDuration(310);
        }

        if (callback != null) {

            // onAnimationEnd also fires when the set is cancelled, so the callback runs in that
            // case too.
            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (callback != null) {
                        callback.onAnimationEnd();
                    }
                }
            });
        }

        animatorSet.start();
    }
}
