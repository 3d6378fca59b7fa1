/*
 * Animates a view's width and height together, from its current width to a target size, with a
 * ValueAnimator. Each frame it moves the view so its center stays where it was at the start. The
 * two shorter methods forward with zero delay and an optional end callback. The default
 * anticipate-overshoot interpolator makes the size dip first and overshoot the target before
 * settling.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import app.callbacks.AnimationEndCallback;

/**
 * Animates the size of a square view while keeping it centered.
 */

public class ViewResizeAnimator {

    public ValueAnimator animator;
    public Interpolator interpolator;

    public ViewResizeAnimator(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            interpolator = AnimationUtils.loadInterpolator(context, android.R.interpolator.anticipate_overshoot);
        } else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    public void animateSizeSimple(View view, int size, int duration) {
        animateSizeWithCallback(view, size, duration, null);
    }

    public void animateSizeWithCallback(final View view, int size, int duration, AnimationEndCallback endCallback) {
        animateSize(view, size, 0, duration, endCallback);
    }

    public void animateSize(final View view, float endSize, int delay, int duration, final AnimationEndCallback endCallback) {
        if (view == null) {
            return;
        }

        //this will keep the view centered on its midpoint
        final float centerX = view.getX() + view.getWidth() / 2;
        // The center is captured once, with integer halving; for example, x 10 and width 101 give
        // a center of 60.
        final float centerY = view.getY() + view.getHeight() / 2;

        // The start value is the current width only, so a non-square view becomes square on the
        // first frame.
        animator = ValueAnimator.ofInt(view.getWidth(), (int) endSize);

        if (duration > 0) {
            animator.setDuration(duration);
        } else {
            // A non-positive duration falls back to 500 ms.
            animator.setDuration(500);
        }

        if (delay > 0) {
            animator.setStartDelay(delay);
        }
        animator.setInterpolator(interpolator);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            // This is reloaded from the view on every frame, so it carries nothing between
            // updates.
            public ViewGroup.LayoutParams layoutParams;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams = view.getLayoutParams();
                // The value is an Integer because the animator was made with ofInt, and the same
                // value sets both dimensions.
                layoutParams.height = (Integer) animation.getAnimatedValue();
                layoutParams.width = (Integer) animation.getAnimatedValue();
                view.setLayoutParams(layoutParams);
                // Subtracting half the new size keeps the captured center; for example, center 60
                // and size 40 give x 40.
                view.setX(centerX - layoutParams.width / 2);
                view.setY(centerY - layoutParams.height / 2);
            }
        });

        if (endCallback != null) {
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // This is called on cancel as well as on normal completion.
                    endCallback.onAnimationEnd();
                }
            });
        }
        animator.start();
    }

}
