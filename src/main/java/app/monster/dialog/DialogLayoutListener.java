/*
 * Places a newly attached monster dialog once the host container has finished a layout pass, then
 * starts the monster's move animation. On its first callback it unregisters itself. With an anchor
 * view it puts a radial glow behind the dialog, adds a transparent highlight over the anchor, puts
 * the dialog above the anchor and slides the arrow under it. Without an anchor it centers the
 * dialog over a flat overlay color. It then hides the host's icon and overlay and resizes the
 * monster view, handing the target point to MonsterMoveListener.
 */
package app.monster.dialog;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import meteor.test.and.grade.internet.connection.speed.Application;

import app.network.format.ActivityNavigator;

public class DialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MonsterDialog dialog;

    public DialogLayoutListener(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {

        // Removing itself first makes this run once per display() call. Otherwise every later
        // layout pass would add another highlight view and restart the animations.
        dialog.host.container.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // The measured container height is used only by the centered case below.
        int height = dialog.host.container.getMeasuredHeight();

        if (dialog.anchorView != null) {
            // Setup shader
            RelativeLayout backdrop = dialog.backdrop;
            // The rect shape just fills the backdrop. GlowShaderFactory places the clear center on
            // the anchor.
            PaintDrawable circle = new PaintDrawable();
            circle.setShape(new RectShape());
            circle.setShaderFactory(new GlowShaderFactory(dialog));
            backdrop.setBackground(circle);

            // Setup highlighted view
            dialog.highlightView = new View(Application.getAppContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dialog.anchorView.getWidth(), dialog.anchorView.getHeight());
            dialog.highlightView.setLayoutParams(params);
            // The highlight is transparent, so it marks the anchor's bounds without hiding the
            // anchor.
            dialog.highlightView.setBackgroundColor(Color.TRANSPARENT);
            int offset[] = ActivityNavigator.getLocationOnScreen(dialog.anchorView);
            dialog.highlightView.setX(offset[0]);
            dialog.highlightView.setY(offset[1]);
            dialog.host.container.addView(dialog.highlightView);

            // Ensure dialog is within view
            float y = (offset[1] - dialog.dialogLayout.getHeight() - (dialog.triangleView.getHeight() / 4));
            // Example: an anchor top at 300, a dialog 200 high and an arrow 40 high give y = 300 -
            // 200 - 10 = 90. An anchor top at 100 gives -110, which is clamped to 0 so the
            // dialog's top stays visible.
            if (y < 0) {
                y = 0;
            }

            // Position: above the anchor view
            dialog.dialogLayout.setY(y);

            // The arrow starts 10dp in from the dialog's inner right edge, which is the start
            // point for the slide below.
            dialog.triangleView.setX(dialog.dialogLayout.getX() + dialog.dialogLayout.getWidth() - dialog.dialogLayout.getPaddingRight() - dialog.triangleView.getWidth() - ActivityNavigator.dpToPx(dialog.host.container.getContext(), 10));

            // The target x centers the arrow under the anchor's midpoint. An anchor at x 100 that
            // is 80 wide, with an arrow 20 wide, gives 100 + 40 - 10 = 130. The arrow's current y
            // is kept.
            dialog.animator.animatePosition(dialog.triangleView,
                    offset[0] + dialog.anchorView.getWidth() / 2 - dialog.triangleView.getWidth() / 2,
                    dialog.triangleView.getY(),
                    0,
                    200);

        } else {
            // Center the dialog vertically
            dialog.dialogLayout.setY((height / 2) - (dialog.dialogLayout.getHeight() / 2));

            // Without an anchor there is no glow, so the plain overlay color replaces the
            // backdrop's default color.
            dialog.backdrop.setBackgroundColor(MonsterDialog.overlayColor);
        }

        // Animate monster
        GradingDialogQueue host = dialog.host;
        // w is 0 when the layout has no monster image.
        float w = dialog.monsterImage == null ? 0 : dialog.monsterImage.getWidth();
        PointF pos = null;
        if (dialog.monsterImage != null && dialog.dialogLayout != null) {
            // The image's position inside the dialog is converted to container coordinates by
            // adding the dialog's offset and its left padding.
            float to_x = dialog.monsterImage.getX() + dialog.dialogLayout.getX() + dialog.dialogLayout.getPaddingLeft();
            float to_y = dialog.monsterImage.getY() + dialog.dialogLayout.getY();
            pos = new PointF(to_x, to_y);
        }
        if (pos != null) {
            // The host is marked active, and its views animated, only when a target point exists.
            host.dialogActive = true;
            host.positionAnimator.animatePosition(host.iconView, host.iconView.getX(), host.hiddenY, 0, 100);
            host.positionAnimator.animatePosition(host.overlayView, 0, host.hiddenY, 0, 100);
            host.monsterAnimator.animateSize(host.monsterView, w, 0, 100, new MonsterMoveListener(host, pos));
        }
    }
}
