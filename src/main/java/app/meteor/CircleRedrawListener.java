/*
 * Animator update listener that stores each animated float in the circle's value field and asks
 * for a redraw.
 */
package app.meteor;

import android.animation.ValueAnimator;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.customviews.Circle;

public class CircleRedrawListener implements ValueAnimator.AnimatorUpdateListener {

    public final View view;
    public final Circle circle;

    public CircleRedrawListener(Circle circle, View view) {
        this.circle = circle;
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        circle.value = (Float) animation.getAnimatedValue();
        // With a view given, only that view is invalidated; otherwise the circle is.
        // postInvalidate may be called from any thread.
        if(view != null) {
            view.postInvalidate();
            return;
        }
        circle.postInvalidate();
    }
}
