/*
 * Draws a circular gauge: a thin ring and a thick arc from the top whose sweep angle shows a
 * value, plus an optional top label and, in the center, the formatted value and its unit. The
 * constructor reads styled attributes and sizes, then builds the two shared paints. onMeasure
 * fixes the size and the ring radius, and onDraw draws nothing until that has happened. setValue
 * and animateValue turn an input into a sweep angle through valueToAngle and store it in value,
 * while displayValue keeps the number shown as text. animateValue tweens the angle with a
 * ValueAnimator whose listener redraws each frame, and in inverted mode larger inputs give shorter
 * arcs.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;

import app.animation.ColorInterpolator;
import app.network.format.ActivityNavigator;

import java.text.DecimalFormat;
import java.text.Format;

import meteor.test.and.grade.internet.connection.speed.R;

import app.sdk.helpers.AppContextHolder;

public class Circle extends View {

    public Paint arcPaint;
    public Paint textPaint;

    public float height = 0;
    public float width = 0;
    public int color = 0xFFFFFFFF;
    public int textColor = 0xFFFFFFFF;
    /**
     * Holds the arc's sweep angle in degrees, not the raw input; displayValue keeps the raw number
     * for the text.
     */
    public float value = 0;
    /**
     * Min/Max values for the input.
     */
    public float minValue = 0;
    public float maxValue = 360;
    public int valueTextSize = 26;
    public int labelTextSize = 16;
    public int unitTextSize = 12;

    /**
     * In inverted mode, animateValue adds this back onto the arc for inputs above it and draws a
     * full circle for inputs at or below it.
     */
    public float maxAwesomePingValue = 100;

    public float displayValue;
    public String displayText;

    public boolean showInvertedValue = false;
    /**
     * Ring radius before the padding inset, set in onMeasure; it stays zero until the view is
     * measured.
     */
    public float arcPadding = 0;
    public float strokeWidth = 5;
    public float arcStrokeWidth = strokeWidth * 4;
    public float padding = strokeWidth * 2;

    public DecimalFormat numberFormat = new DecimalFormat("0.0");
    public String unit = "";
    public String label = "";

    public boolean showValueLabel = true;
    public int topLabelOffset = 8;
    public int valueLabelOffset = 20;

    public int colorChangeAnimationTime = 900;

    public ValueAnimator valueAnimator;
    public Interpolator interpolator;


    /**
     * Outer reach of the arc stroke: the ring radius plus half the arc's stroke width.
     */
    public float getRadius() {
        return arcPadding + arcStrokeWidth / 2;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public float getValue() {
        return value;
    }

    public float getMinValue() {
        return minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxAwesomePingValue(float maxAwesomePingValue) {
        this.maxAwesomePingValue = maxAwesomePingValue;
    }

    public void setNumberFormat(Format format) {
        // The cast throws ClassCastException for any Format that is not a DecimalFormat.
        this.numberFormat = (DecimalFormat) format;
    }

    public void setShowValueLabel(boolean showValueLabel) {
        this.showValueLabel = showValueLabel;
    }

    public void setLabel(String text) {
        this.label = text;
    }

    public void setShowInvertedValue(boolean showIValue) {
        showInvertedValue = showIValue;
    }

    public Circle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute indices below are positions in R.styleable.custom. They must match that
        // array's order, not the attribute ids.
        TypedArray theme = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.custom, 0, 0);

        // In the layout editor the attributes are skipped, and the field defaults, in raw pixels,
        // are used.
        if (!isInEditMode()) {
            try {
                // arcPaint and textPaint are still null here, so setColor and setTextColor only
                // store the colors; the paints created below pick them up.
                setColor(theme.getColor(0, 0xFFFFFFFF));
                setTextColor(theme.getColor(21, 0xFFFFFFFF));
                // The minimum is checked against the default maximum of 360 because it is set
                // first, so it must be below 360, and the maximum must then exceed it; a bad pair
                // throws IllegalArgumentException out of the constructor after the finally block
                // recycles the array.
                setMinValue(theme.getInteger(6, 0));
                setMaxValue(theme.getInteger(5, 360));
                setUnit(theme.getString(26) != null ? theme.getString(26) : unit);
                // The initial value goes straight through valueToAngle, so the inverted flag read
                // below has no effect on it.
                value = valueToAngle(theme.getInteger(27, 0));

                valueTextSize = theme.getDimensionPixelSize(24, ActivityNavigator.dpToPx(context, 26));
                labelTextSize = theme.getDimensionPixelSize(22, ActivityNavigator.dpToPx(context, 16));
                unitTextSize = theme.getDimensionPixelSize(23, ActivityNavigator.dpToPx(context, 12));
                strokeWidth = ActivityNavigator.dpToPx(context, 1);
                arcStrokeWidth = ActivityNavigator.dpToPx(context, 8);
                padding = ActivityNavigator.dpToPx(context, 4);

                label = theme.getString(2);
                showValueLabel = theme.getBoolean(12, true);
                showInvertedValue = theme.getBoolean(10, false);

                topLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_top_label_offset);
                valueLabelOffset = (int) getResources().getDimension(R.dimen.speed_circle_value_label_offset);

                String format = theme.getString(7);
                // An empty or unparsable pattern falls back to one decimal place, so 12.345 shows
                // as 12.3.
                if (format != null && !format.isEmpty()) {
                    try {
                        numberFormat = new DecimalFormat(theme.getString(7));
                    } catch (Exception e) {
                        AppContextHolder.printException("Circle", e);
                        numberFormat = new DecimalFormat("0.0");
                    }
                } else {
                    numberFormat = new DecimalFormat("0.0");
                }
            }
            finally {
                theme.recycle();
            }
        }

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor(color);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(valueTextSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // API 21 and later load the platform's anticipate-overshoot interpolator from resources;
        // older versions construct it directly. Either way, animateValue's tween briefly swings
        // past its start and end.
        if(Build.VERSION.SDK_INT >= 21) {
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.anticipate_overshoot);
        }
        else {
            interpolator = new AnticipateOvershootInterpolator();
        }
    }

    public int getColor() {
        return color;
    }

    public void setColorChangeAnimationTime(int time) {
        colorChangeAnimationTime = time;
    }

    public void setColor(int color) {
        this.color = color;

        // Before the paint exists only the field changes, and no redraw is posted.
        if(arcPaint != null) {
            arcPaint.setColor(this.color);
            postInvalidate();
        }
    }

    /**
     * Tweens from the current color to col over animationTime milliseconds. Each frame passes
     * through setColor, so color holds the last shown color and equals col when the tween ends. A
     * call with the current color does nothing.
     */
    public void animateColor(int col, int animationTime) {
        if(color == col) {
            return;
        }

        final ColorInterpolator colorInterpolator = new ColorInterpolator(color, col);
        ValueAnimator colorAnimator = ValueAnimator.ofFloat(0f, 1f);
        colorAnimator.setDuration(animationTime);
        colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setColor(colorInterpolator.interpolate(valueAnimator.getAnimatedFraction()));
            }
        });
        colorAnimator.start();
    }

    /**
     * Together with setMaxValue this keeps 0 <= minValue < maxValue; any call that breaks this
     * throws and leaves the field unchanged.
     */
    public void setMinValue(float minValue) {
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue: " + minValue + " < 0");
        }
        if (minValue > maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " > mMaxValue: " + maxValue);
        }
        if (minValue == maxValue) {
            throw new IllegalArgumentException("minValue: " + minValue + " == mMaxValue: " + maxValue);
        }
        this.minValue = minValue;
    }

    public void setMaxValue(float maxValue) {
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " < 0");
        }
        if (maxValue < minValue) {
            throw new IllegalArgumentException("maxValue: " + maxValue + " + < mMinValue: " + minValue);
        }
        if (maxValue == minValue) {
            throw new IllegalArgumentException("maxValue" + maxValue + " == mMinValue: " + minValue);
        }
        this.maxValue = maxValue;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        if(textPaint != null) {
            textPaint.setColor(color);
        }
    }

    /**
     * Sets the arc at once, without animation, and ignores negative inputs. In inverted mode the
     * arc shows maxValue minus the input, so with a range of 0 to 360 an input of 100 draws a 260
     * degree arc.
     */
    public void setValue(float value) {
        if (value < 0) {
            return;
        }

        displayValue = value;
        float angleValue = showInvertedValue ? maxValue - value : value;
        this.value = valueToAngle(angleValue);

        postInvalidate();
    }

    /**
     * Computes a target angle and tweens the arc to it over 950 ms. When not inverted, the input
     * is used as is, and zero becomes 2 so a small arc stays visible. Inverted, with maxValue 1000
     * and maxAwesomePingValue 100: an input of 300 gives 1000 - 300 + 100 = 800, which
     * valueToAngle turns into 288 degrees; an input of 50 gives a full circle; inputs of 1000 or
     * more give 2.
     */
    public void animateValue(float value) {
        if (value < 0 && !showInvertedValue) {
            return;
        }

        displayValue = value;

        // In inverted mode a non-positive value is drawn as the smallest arc and shown as 0
        if(value <= 0 && showInvertedValue) {
            value = 100000;
            displayValue = 0;
        }

        float angle;

        if(showInvertedValue) {
            angle = maxValue - value;
        }
        else {
            angle = value;
        }

        if (angle > 0) {
            if (showInvertedValue && value > maxAwesomePingValue) {
                angle = maxValue - value + maxAwesomePingValue;
            }
            else if (showInvertedValue) {
                angle = maxValue;
            }
        }
        else {
            angle = 2;
        }

        angle = valueToAngle(angle);

        // end() jumps the running tween to its target and runs the listener, so value holds the
        // previous target and the new tween starts from there rather than from a midway angle.
        if(valueAnimator != null && valueAnimator.isRunning()) {
            valueAnimator.end();
            valueAnimator.cancel();
        }

        // The tween runs on the stored angle, not on the input, and CircleRedrawListener writes
        // each frame back into value.
        valueAnimator = ValueAnimator.ofFloat(this.value, angle);
        valueAnimator.setDuration(950);
        valueAnimator.setInterpolator(interpolator);
        valueAnimator.addUpdateListener(new CircleRedrawListener());
        valueAnimator.start();
    }

    /**
     * Clamps the input into minValue..maxValue and scales it by 360 over the width of the range;
     * the clamped value itself is scaled, not its distance from minValue. With a range of 0 to
     * 1000, 250 becomes 90 degrees. The zero-width guard avoids division by zero, which the
     * setters already forbid.
     */
    public final float valueToAngle(float value) {
        if (value < 0) {
            value = 0;
        }
        if (value > maxValue) {
            value = maxValue;
        }
        if (value < minValue) {
            value = minValue;
        }

        float scale = maxValue - minValue;
        float val = value * 360 / (scale == 0 ? 1f : scale);

        return val;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Until onMeasure has run, width and height are zero and nothing is drawn.
        if (height == 0 || width == 0) {
            return;
        }

        canvas.drawCircle(width / 2, height / 2, arcPadding - padding, arcPaint);

        // The shared paint is widened for the arc and set back right after, so the next frame's
        // ring is thin again.
        arcPaint.setStrokeWidth(arcStrokeWidth);
        RectF oval = new RectF(width / 2 - arcPadding + padding, height / 2 - arcPadding + padding, width / 2 + arcPadding - padding, height / 2 + arcPadding - padding);
        // The sweep starts at 12 o'clock and runs clockwise. The anticipate-overshoot tween can
        // push value to zero or below, so a 1 degree sweep is drawn instead.
        canvas.drawArc(oval, -90, value > 0 ? value : 1, false, arcPaint);

        arcPaint.setStrokeWidth(strokeWidth);

        if (label != null && !label.isEmpty()) {
            textPaint.setTextSize(labelTextSize);
            // The label's baseline sits near the top edge, padding plus topLabelOffset below it.
            canvas.drawText(label, width / 2, padding + topLabelOffset, textPaint);
        }

        if (showValueLabel) {
            // textPaint is shared, so its size is set before each piece of text: the value first,
            // then the unit below the center.
            textPaint.setTextSize(valueTextSize);

            if(displayValue < 0) {
                displayText = "-";
            }
            else if(showInvertedValue && displayValue > -0.1f && displayValue < 0.1f) {
                // The first draw shows infinity, later draws show zero
                if(displayText == null) {
                    displayText = "\u221e";
                }
                else {
                    displayText = "0.0";
                }
            }
            else {
                displayText = numberFormat.format(displayValue);
            }

            canvas.drawText(displayText, width / 2, height / 2 + padding, textPaint);
            textPaint.setTextSize(unitTextSize);
            canvas.drawText(unit, width / 2, height / 2 + padding + valueLabelOffset, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float parsedWidth = MeasureSpec.getSize(widthMeasureSpec);
        float parsedHeight = MeasureSpec.getSize(heightMeasureSpec);

        this.width = parsedWidth;
        this.height = parsedHeight;

        // When the view is wider than tall, the radius is half the height; otherwise it is half
        // the width less the padding and another 15 dp. For 200 by 300 px, with padding 4 and 15
        // dp equal to 15 px, arcPadding is 100 - 4 - 15 = 81.
        arcPadding = parsedWidth > parsedHeight ? parsedHeight / 2 : parsedWidth / 2 - padding - ActivityNavigator.dpToPx(getContext(), 15);

        postInvalidate();

        // super.onMeasure runs afterwards and sets the measured size again from View's defaults,
        // which equal the spec sizes for EXACTLY and AT_MOST specs.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        invalidate();
    }

    /**
     * Copies each animated angle into value and posts a redraw, so onDraw follows the tween frame
     * by frame.
     */
    private class CircleRedrawListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            value = (float) animation.getAnimatedValue();
            postInvalidate();
        }
    }
}
