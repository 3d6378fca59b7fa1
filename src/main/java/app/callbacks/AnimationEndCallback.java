package app.callbacks;

/**
 * Told when a view animation has ended.
 */
public interface AnimationEndCallback {
    void onAnimationEnd();
}
