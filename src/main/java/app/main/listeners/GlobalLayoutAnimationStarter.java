/*
 * Starts the animation overlay only once the view has been laid out and has its final size.
 */
package app.main.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import app.animation.AnimationOverlay;

public class GlobalLayoutAnimationStarter implements ViewTreeObserver.OnGlobalLayoutListener {

    public final BaseActivity owner;
    public final View view;

    public GlobalLayoutAnimationStarter(BaseActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first makes this listener run once; otherwise each later layout pass
        // would create and start another overlay.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        owner.animationOverlay = new AnimationOverlay((ViewGroup) view, 100, true);
        owner.animationOverlay.start();
    }
}
