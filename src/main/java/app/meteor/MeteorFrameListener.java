/*
 * Animator update listener that writes each animated float into one slot of the meteor's offsets
 * array and asks for a redraw.
 */
package app.meteor;

import android.animation.ValueAnimator;

import meteor.test.and.grade.internet.connection.speed.customviews.Meteor;

public class MeteorFrameListener implements ValueAnimator.AnimatorUpdateListener {

    public final Meteor meteor;
    public final int index;

    public MeteorFrameListener(Meteor meteor, int index) {
        this.meteor = meteor;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // index must be inside offsets, or every update throws ArrayIndexOutOfBoundsException.
        meteor.offsets[index] = (Float) animation.getAnimatedValue();
        meteor.postInvalidate();
    }
}
