package app.animation;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One flake of the overlay: its view and the animators that move it.
 */
public class OverlayItem {
    public final View view;
    public final List<ValueAnimator> animators = new ArrayList<>();

    public OverlayItem(View view) {
        this.view = view;
    }
}
