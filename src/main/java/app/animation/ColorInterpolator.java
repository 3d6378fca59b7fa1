/*
 * Converts both end colors once in the constructor to points on a hue/saturation plane plus value;
 * interpolate then blends those points linearly and turns the result back into polar HSV for
 * Color.
 */
package app.animation;

import android.graphics.Color;

/**
 * Interpolates between two colors by blending hue and saturation as Cartesian coordinates,
 * so the transition takes the shortest path around the hue circle.
 */

public class ColorInterpolator {

    public final int startColor, endColor;
    /**
     * These are not plain HSV: index 0 and 1 hold saturation times the cosine and sine of the hue,
     * and index 2 holds value.
     */
    public final float[] startHsv, endHsv;

    public ColorInterpolator(int start, int end) {
        startColor = start;
        endColor = end;

        float[] hsv = new float[3];
        Color.colorToHSV(start, hsv);
        startHsv = toCartesian(hsv);
        float[] endValues = new float[3];
        Color.colorToHSV(end, endValues);
        endHsv = toCartesian(endValues);
    }

    public int interpolate(float frac) {
        // The end points return the stored ints, so their alpha is kept; results in between come
        // from HSVToColor and are fully opaque.
        if (frac <= 0.0f) {
            return startColor;
        } else if (frac >= 1.0f) {
            return endColor;
        }

        float[] newHsv = new float[]{
                (endHsv[0] - startHsv[0]) * frac + startHsv[0],
                (endHsv[1] - startHsv[1]) * frac + startHsv[1],
                (endHsv[2] - startHsv[2]) * frac + startHsv[2]
        };

        //back to polar cords
        float[] working = new float[3];
        // Saturation is the distance from the origin. Example: red (1, 0) and cyan (-1, 0) at frac
        // 0.5 meet at (0, 0), giving saturation 0, a gray.
        working[1] = (float) Math.sqrt(newHsv[0] * newHsv[0] + newHsv[1] * newHsv[1]);
        // Below this threshold the angle means nothing, so hue is fixed at 0.
        if (working[1] < 0.001f) {
            working[0] = 0.0f;
        } else {
            float normX = newHsv[0] / working[1];
            float normY = newHsv[1] / working[1];
            working[0] = (float) (Math.atan2(normY, normX) * 180.0 / Math.PI);
            // atan2 gives -180 to 180 degrees; adding 360 to negatives keeps hue in the 0 to 360
            // range.
            if (working[0] < 0.0f) {
                working[0] += 360.0f;
            }
        }
        working[2] = newHsv[2];
        return Color.HSVToColor(working);
    }

    public static float[] toCartesian(float[] hsv) {
        float[] newHSV = new float[3];
        // Example: hue 90 and saturation 0.5 become about (0, 0.5).
        double radians = hsv[0] * Math.PI / 180.0;
        newHSV[0] = (float) Math.cos(radians) * hsv[1];
        newHSV[1] = (float) Math.sin(radians) * hsv[1];
        newHSV[2] = hsv[2];
        return newHSV;
    }
}
