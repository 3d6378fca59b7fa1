/*
 * Builds the shader for the anchored backdrop: a radial gradient that is clear at the anchor
 * view's center and fades to the overlay color. The width and height passed to resize are ignored.
 * All geometry comes from the anchor's on-screen position, so anchorView must be set whenever the
 * drawable resizes.
 */
package app.monster.dialog;

import android.graphics.Color;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

import app.network.format.ActivityNavigator;

public class GlowShaderFactory extends ShapeDrawable.ShaderFactory {
    public final MonsterDialog dialog;

    public GlowShaderFactory(MonsterDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Shader resize(int width, int height) {
        int offset[] = ActivityNavigator.getLocationOnScreen(dialog.anchorView);

        float centerX = offset[0] + dialog.anchorView.getWidth() / 2;
        float centerY = offset[1] + dialog.anchorView.getHeight() / 2;
        // Example: an anchor 60 wide and 40 high at (100, 400) gives center (130, 420) and radius
        // 120. Beyond that radius, CLAMP keeps the full overlay color.
        float radius = dialog.anchorView.getWidth() * 2;
        int gradientColor = MonsterDialog.overlayColor;
        Shader gradient = new RadialGradient(centerX, centerY, radius, Color.TRANSPARENT, gradientColor, Shader.TileMode.CLAMP);
        return gradient;
    }
}
