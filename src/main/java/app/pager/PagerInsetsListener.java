/*
 * Hands window insets to a ViewPager's children and reports back only what none of them consumed
 * on each side. The view gets the insets first, and if anything remains, every child receives that
 * same remainder.
 */
package app.pager;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

public class PagerInsetsListener implements OnApplyWindowInsetsListener {
    public final Rect insets;
    public final ViewPager consumer;

    public PagerInsetsListener(final ViewPager consumer) {
        this.consumer = consumer;
        this.insets = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View v, final WindowInsetsCompat windowInsets) {
        WindowInsetsCompat result = ViewCompat.onApplyWindowInsets(v, windowInsets);
        // When the view itself has consumed the insets, the children are not visited.
        if (result.isConsumed()) {
            return result;
        }
        // The reused rectangle is reset from the remainder on each call before any shrinking.
        Rect rect = this.insets;
        rect.left = result.getSystemWindowInsetLeft();
        rect.top = result.getSystemWindowInsetTop();
        rect.right = result.getSystemWindowInsetRight();
        rect.bottom = result.getSystemWindowInsetBottom();
        // Shrink the insets to the smallest ones that any child reports back
        for (int i = 0, count = this.consumer.getChildCount(); i < count; ++i) {
            // Each child gets the unreduced remainder, so no child sees what another consumed; for
            // example, a top of 24 with one child returning 0 and another returning 24 ends at 0.
            WindowInsetsCompat childResult = ViewCompat.dispatchApplyWindowInsets(this.consumer.getChildAt(i), result);
            rect.left = Math.min(childResult.getSystemWindowInsetLeft(), rect.left);
            rect.top = Math.min(childResult.getSystemWindowInsetTop(), rect.top);
            rect.right = Math.min(childResult.getSystemWindowInsetRight(), rect.right);
            rect.bottom = Math.min(childResult.getSystemWindowInsetBottom(), rect.bottom);
        }
        // With no children, the rectangle still equals the remainder's insets.
        return result.replaceSystemWindowInsets(rect.left, rect.top, rect.right, rect.bottom);
    }
}
