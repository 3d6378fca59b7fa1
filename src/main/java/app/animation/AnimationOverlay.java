package app.animation;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.network.format.ActivityNavigator;

/**
 * The holiday snow: small white flakes that fall over the container, each from a random column,
 * and start again at the top. Flakes are plain views and take no touches.
 */
public class AnimationOverlay {

    public final ViewGroup container;
    public final int count;
    public final boolean animate;
    public final List<OverlayItem> items = new ArrayList<>();
    public final Random random = new Random();

    public AnimationOverlay(ViewGroup container, int count, boolean animate) {
        this.container = container;
        this.count = count;
        this.animate = animate;
    }

    /** Adds the flakes to the container and sets them falling. */
    public void start() {
        int width = Math.max(container.getWidth(), 1);
        int height = Math.max(container.getHeight(), 1);
        for (int i = 0; i < count; i++) {
            int size = ActivityNavigator.dpToPx(container.getContext(), 2 + random.nextInt(5));
            View flake = new View(container.getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(0xCCFFFFFF);
            flake.setBackground(dot);
            flake.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            flake.setX(random.nextInt(width));
            flake.setY(random.nextInt(height));
            OverlayItem item = new OverlayItem(flake);
            if (animate) {
                // Smaller flakes fall slower, 6 to 14 s from top to bottom.
                ValueAnimator fall = ValueAnimator.ofFloat(-size, height);
                fall.setDuration(6000 + size * 1000L + random.nextInt(2000));
                fall.setStartDelay(random.nextInt(6000));
                fall.setInterpolator(new LinearInterpolator());
                fall.setRepeatCount(ValueAnimator.INFINITE);
                fall.addUpdateListener(new FlakeFallListener(flake));
                item.animators.add(fall);
            }
            items.add(item);
            container.addView(flake);
            for (ValueAnimator animator : item.animators) {
                animator.start();
            }
            flake.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    for (ValueAnimator animator : item.animators) {
                        if (!animator.isStarted()) {
                            animator.start();
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    for (ValueAnimator animator : item.animators) {
                        animator.cancel();
                    }
                }
            });
        }
    }

    /** Shows the snow again; after it was cleared, new flakes are made. */
    public void show() {
        if (items.isEmpty()) {
            start();
        }
    }

    public static class FlakeFallListener implements ValueAnimator.AnimatorUpdateListener {
        public final View flake;

        public FlakeFallListener(View flake) {
            this.flake = flake;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            flake.setY((Float) animation.getAnimatedValue());
        }
    }
}
