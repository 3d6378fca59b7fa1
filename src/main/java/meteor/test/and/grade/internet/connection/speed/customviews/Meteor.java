/*
 * Draws an animated meter decoration: a stroked circle pinned to one edge of the view, with five
 * gradient-painted lines trailing away from it whose lengths come from the offsets array.
 * onMeasure records the size, derives the circle radius (inset) and builds the gradient shader.
 * setValue turns a reading into a target range (startOffset, randomRange) and a step time
 * (animationDuration). start posts updateRunnable, which on each tick launches five
 * ValueAnimators, one per offsets index, each paired with a MeteorFrameListener for that index.
 * onDraw, setValue and updateRunnable all wait until a measure pass has set a nonzero width and
 * height.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import app.network.format.ActivityNavigator;
import app.animation.ColorInterpolator;
import app.meteor.MeteorFrameListener;
import meteor.test.and.grade.internet.connection.speed.R;

import java.util.Random;

/**
 * Orientation is chosen by aspect ratio at draw time, and the edge by position.
 */
public class Meteor extends View {

    /**
     * gradientPaint draws the five trailing lines with the shader; strokePaint outlines the
     * circle.
     */
    public Paint gradientPaint, strokePaint;

    /**
     * Replaced in the constructor from styled attribute index 8 through setPosition.
     */
    public Position position = Position.TOP;
    /**
     * Spec sizes stored by onMeasure; the zero default is what the drawing and the animation loop
     * test for "not measured yet".
     */
    public int width = 0;

    public int height = 0;
    public int color, gradientColor;

    /**
     * Starts as a dp amount; the constructor replaces it with ActivityNavigator.dpToPx's result
     * before strokePaint uses it.
     */
    public float strokeWidth = 6.0f;

    /**
     * Scaled by screen density in the constructor, so 2.5 at density 3 becomes 7.5 px; onDraw uses
     * it to keep the edge lines inside the view.
     */
    public float lineWidth = 2.5f;

    /**
     * Circle radius in pixels, recomputed on every measure pass.
     */
    public float inset = 0;

    public Shader shader;
    public int defaultColor = Color.WHITE;

    public int defaultGradientColor = Color.BLUE;

    /**
     * Zero is fully transparent, so onDraw leaves the canvas untouched unless the view's
     * background was a ColorDrawable.
     */
    public int backgroundColor = 0;






    public Meteor(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no theme attributes are read, so color stays 0 and the circle is
        // drawn transparent.
        if (!isInEditMode()) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

            try {
                color = a.getColor(0, defaultColor);
                gradientColor = a.getColor(1, defaultGradientColor);
                // Styled attribute index 5 gives the maximum reading, 100 when absent.
                setMaxValue(a.getInteger(5, 100));

                //Strokewidth converted to pixels
                strokeWidth = ActivityNavigator.dpToPx(context, strokeWidth);

                lineWidth *= context.getResources().getDisplayMetrics().density;

                // Only a plain ColorDrawable background is copied; onDraw repaints that color each
                // frame.
                Drawable background = getBackground();
                if(background instanceof ColorDrawable)
                    backgroundColor = ((ColorDrawable) background).getColor();
                setPosition(a.getInteger(8, 0));
            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                a.recycle();
            }
        }

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        gradientPaint.setStyle(Paint.Style.FILL);


        gradientPaint.setStrokeWidth(lineWidth);

        gradientPaint.setColor(Color.WHITE);

        // Round caps give every trailing line rounded ends.
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);


        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);

        strokePaint.setStrokeWidth(strokeWidth);

        // onDraw sets this color again each frame, so later color changes reach the circle on the
        // next redraw.
        strokePaint.setColor(color);


        // Seeds each line with a random length of 0 to 249 px so something shows before the first
        // animation tick.
        for(int i = 0; i < 5; i++ ) {

            offsets[i] = (float) random.nextInt(250);

        }


        //Creates an interpolator for the animation. This is only available for API 21+
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_cubic);
        else
            interpolator = new AccelerateInterpolator();

    }


    /**
     * Creates the gradient for the current start position (TOP/BOTTOM/LEFT/RIGHT).
     */
    private Shader getShader() {
        Shader shader;
        // Cases 0 and 3 run top-left to bottom-right, case 1 bottom-left to top-right, case 2
        // top-right to bottom-left, all from color to gradientColor over the current width and
        // height.
        switch (position.getValue()) {
            case 0:
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            case 1:
                shader = new LinearGradient(0, height, width, 0, color, gradientColor, Shader.TileMode.CLAMP);
                break;

            case 2:

                shader = new LinearGradient(width, 0, 0, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;

            case 3:
                shader = new LinearGradient(0, 0, width, height, color, gradientColor, Shader.TileMode.CLAMP);
                break;
            default:
                throw new IllegalArgumentException("Position wrong");
        }
        return shader;
    }

    /**
     * Set the way the metertest should flow.
     */
    private void setPosition(int value) {
        // Attribute values outside 0 to 3 fall back to TOP; the numbers match Position's own
        // values.
        switch (value) {
            case 0:
                position = Position.TOP;
                break;
            case 1:
                position = Position.BOTTOM;
                break;
            case 2:
                position = Position.RIGHT;
                break;
            case 3:
                position = Position.LEFT;
                break;
            default:
                position = Position.TOP;
        }
    }

    /**
     * Animates the color of the progress bar.
     *
     * @param toColor the color to animate to
     */
    public void animateColorTo(int toColor) {
        // The start color is captured now, so the animation always begins from the color at call
        // time.
        final ColorInterpolator cI = new ColorInterpolator(color, toColor);

        // The duration is read at call time, so setColorAnimationTime only affects later calls.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(colorAnimationDuration);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Both gradient ends get the same interpolated value, so the lines turn one solid
                // color as the animation runs.
                color = cI.interpolate(animation.getAnimatedFraction());
                gradientColor = cI.interpolate(animation.getAnimatedFraction());

                // Rebuilds the shader; this listener does not itself call invalidate.
                updateShader();

            }
        });
        animator.start();
    }

    /**
     * Updates the Shader to use a different color.
     */
    public final void updateShader() {
        // A new gradient is built every call from the current size and colors, so it must follow
        // any change to them.
        shader = getShader();
        gradientPaint.setShader(shader);
    }

    /**
     * Starts the progressbar animation
     */
    public void start() {
        //Stop a loop if exists
        stop();

        //Start a new one
        if (handler != null && !running) {
            // stop() just cleared running, so this check passes and only one loop is ever queued
            // on the handler.
            running = true;
            // The first tick runs as soon as the handler's thread picks it up.
            handler.post(updateRunnable);
        }
    }

    /**
     * Stops the progressbar animation
     */
    public void stop() {
        // Only the queued tick is removed; animators a tick already started run to their end.
        if (handler != null && running && updateRunnable != null) {
            running = false;
            handler.removeCallbacks(updateRunnable);
        }
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(height == 0 || width == 0) {
            //We haven't gotten our sizes yet, don't draw.
            return;
        }

        // Painted first so the lines and circle land on the captured background.
        canvas.drawColor(backgroundColor);

        // A square view counts as portrait. Landscape draws from the left only for LEFT and from
        // the right otherwise; portrait draws from the top only for TOP and from the bottom
        // otherwise.
        if( width > height) {
            //We want the landscape view;
            if (position == Position.LEFT) {
                //Starting at the left
                currentX = inset;
                // The top edge line sits one line width down, then is shifted up half a width so
                // it hugs the edge.
                currentY = gradientPaint.getStrokeWidth();

                canvas.drawLine(gradientPaint.getStrokeWidth() * 1.5f + currentX, currentY - gradientPaint.getStrokeWidth() / 2,
                        gradientPaint.getStrokeWidth() + currentX + offsets[0], currentY - gradientPaint.getStrokeWidth() / 2, gradientPaint);

                //find our starting point ( we know the angle) apply it with math
                currentX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(0))));
                currentY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(0))));

                canvas.drawLine(currentX, currentY, currentX + offsets[1], currentY, gradientPaint);

                // Points on the circle at ±34°. With height 100 and stroke 18 px, inset is 41: at
                // 34° x ≈ 50 + 41·0.829 = 84.0 and y ≈ 50 + 41·0.559 = 72.9; at −34° y mirrors to
                // 27.1. Each line then runs right by its offset.
                currentX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(34.0))));
                currentY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(34.0))));

                canvas.drawLine(currentX, currentY, currentX + offsets[2], currentY, gradientPaint);

                currentX = (float) ((height / 2) + (inset * Math.cos(Math.toRadians(-34.0))));
                currentY = (float) ((height / 2) + (inset * Math.sin(Math.toRadians(-34.0))));

                canvas.drawLine(currentX, currentY, currentX + offsets[3], currentY, gradientPaint);

                currentX = inset;
                // Mirror of the top edge line, kept half a line width above the bottom.
                currentY = height - gradientPaint.getStrokeWidth();

                canvas.drawLine(gradientPaint.getStrokeWidth() * 1.5f + currentX, gradientPaint.getStrokeWidth() / 2 + currentY,
                        gradientPaint.getStrokeWidth() + currentX + offsets[4], gradientPaint.getStrokeWidth() / 2 + currentY, gradientPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                // Centre x of stroke/2 + inset puts the circle's outer stroke edge exactly at x =
                // 0.
                canvas.drawCircle(strokePaint.getStrokeWidth() / 2 + inset, height / 2, inset, strokePaint);



            }else{

                //Starting at the right
                currentX = (width - inset) - ((gradientPaint.getStrokeWidth() / 2) );

                // Mirror of the left branch: x is measured back from the right edge and lines
                // extend leftwards by subtracting offsets.
                currentY = gradientPaint.getStrokeWidth() / 2;
                canvas.drawLine(currentX, currentY, currentX - offsets[0], currentY, gradientPaint);


                // The circle centre here is (width − height/2, height/2); with integer division,
                // an odd height rounds down.
                currentX = (float) ((width - height / 2) - ((inset) * Math.cos(Math.toRadians(0))));
                currentY = (float) ((height / 2) + ((inset) * Math.sin(Math.toRadians(0))));

                canvas.drawLine(currentX, currentY, currentX - (offsets[1]), currentY, gradientPaint);

                currentX = (float) ((width - height / 2) - ((inset) * Math.cos(Math.toRadians(-34.0))));
                currentY = (float) ((height / 2) + ((inset) * Math.sin(Math.toRadians(-34.0))));

                canvas.drawLine(currentX, currentY, currentX - (offsets[2]), currentY, gradientPaint);

                currentX = (float) ((width - height / 2) - ((inset) * Math.cos(Math.toRadians(34.0))));
                currentY = (float) ((height / 2) + ((inset) * Math.sin(Math.toRadians(34.0))));

                canvas.drawLine(currentX, currentY, currentX - (offsets[3]), currentY, gradientPaint);

                currentX = (width  - inset) - ((gradientPaint.getStrokeWidth() / 2) );

                currentY = height - gradientPaint.getStrokeWidth();

                canvas.drawLine(currentX, gradientPaint.getStrokeWidth() / 2 + currentY, currentX - offsets[4], gradientPaint.getStrokeWidth() / 2 + currentY, gradientPaint);

                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(color);
                // Centre x of width − inset − stroke/2 puts the outer stroke edge exactly on the
                // right border.
                canvas.drawCircle(width - inset - strokePaint.getStrokeWidth()/2, height /2, inset, strokePaint);


            }
        }else
        if (position == Position.TOP) {
            // Portrait lines are vertical and grow downward from about y = width/2, with the
            // circle at the top.
            currentX = 0;

            currentY = width / 2;

            canvas.drawLine(gradientPaint.getStrokeWidth() / 2 + currentX, currentY - gradientPaint.getStrokeWidth() / 4,
                    gradientPaint.getStrokeWidth() / 2 + currentX, currentY - gradientPaint.getStrokeWidth() / 4 + offsets[0], gradientPaint);

            //find our starting point ( we know the angle) apply it with math
            currentX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90.0))));
            // At 90° the cosine is 0, so this line starts at the circle's lowest point. With width
            // 100 and stroke 18, inset is 41; at 57.5° x ≈ 50 + 41·0.537 = 72.0 and y ≈ 50 +
            // 41·0.843 = 84.6.
            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90.0))));


            canvas.drawLine(currentX, currentY - gradientPaint.getStrokeWidth() / 4, currentX, currentY - gradientPaint.getStrokeWidth() / 4 + offsets[1], gradientPaint);


            currentX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90.0 - 32.5))));
            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90.0 - 32.5))));

            canvas.drawLine(currentX, currentY - gradientPaint.getStrokeWidth() / 4, currentX, currentY - gradientPaint.getStrokeWidth() / 4 + offsets[2], gradientPaint);

            currentX = (float) ((width / 2) + ((inset) * Math.cos(Math.toRadians(90.0 + 32.5))));
            currentY = (float) ((width / 2) + ((inset) * Math.sin(Math.toRadians(90.0 + 32.5))));

            canvas.drawLine(currentX, currentY - gradientPaint.getStrokeWidth() / 4, currentX, currentY - gradientPaint.getStrokeWidth() / 4 + offsets[3], gradientPaint);

            // The right edge line sits half a line width in from the border once the stroke/2
            // shift below is added.
            currentX = (float) (width - gradientPaint.getStrokeWidth());

            // sin(0) is 0, so this is simply width/2, level with the left edge line.
            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(0))));

            canvas.drawLine(gradientPaint.getStrokeWidth() / 2 + currentX, currentY - gradientPaint.getStrokeWidth() / 4, gradientPaint.getStrokeWidth() / 2 + currentX,
                    currentY - gradientPaint.getStrokeWidth() / 4 + offsets[4], gradientPaint);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(color);
            canvas.drawCircle(width / 2, strokePaint.getStrokeWidth() / 2 + inset, inset, strokePaint);

        }else{//bottom

            currentX = 0;
            // Bottom branch: each y is mirrored as height − y, and lines grow upward by
            // subtracting offsets.
            currentY = height-width / 2;

            //The left line
            canvas.drawLine(gradientPaint.getStrokeWidth() / 2 + currentX, currentY - gradientPaint.getStrokeWidth() / 4,
                    gradientPaint.getStrokeWidth() / 2 + currentX, currentY - gradientPaint.getStrokeWidth() / 4 - offsets[0], gradientPaint);

            currentX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90.0))));
            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90.0))));

            canvas.drawLine(currentX, height-currentY - gradientPaint.getStrokeWidth() / 4, currentX, height-currentY - gradientPaint.getStrokeWidth() / 4 - offsets[1], gradientPaint);


            currentX = (float) ((width / 2) + (inset * Math.cos(Math.toRadians(90.0 - 32.5))));
            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(90.0 - 32.5))));

            canvas.drawLine(currentX, height-currentY - gradientPaint.getStrokeWidth() / 4, currentX, height-currentY - gradientPaint.getStrokeWidth() / 4 - offsets[2], gradientPaint);

            currentX = (float) ((width / 2) + ((inset) * Math.cos(Math.toRadians(90.0 + 32.5))));
            currentY = (float) ((width / 2) + ((inset) * Math.sin(Math.toRadians(90.0 + 32.5))));

            canvas.drawLine(currentX, height-currentY - gradientPaint.getStrokeWidth() / 4, currentX, height-currentY - gradientPaint.getStrokeWidth() / 4 - offsets[3], gradientPaint);

            currentX = (float) (width - gradientPaint.getStrokeWidth());

            currentY = (float) ((width / 2) + (inset * Math.sin(Math.toRadians(0))));
            //the right line
            canvas.drawLine(gradientPaint.getStrokeWidth() / 2 + currentX, height-currentY - gradientPaint.getStrokeWidth() / 4, gradientPaint.getStrokeWidth() / 2 + currentX,
                    height-currentY - gradientPaint.getStrokeWidth() / 4 - offsets[4], gradientPaint);

            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setColor(color);
            // Centre y of height − inset − stroke/2 puts the outer stroke edge on the bottom
            // border.
            canvas.drawCircle(width / 2, height - inset - strokePaint.getStrokeWidth() / 2, inset, strokePaint);

        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec sizes are taken whatever the measure mode is.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        //noinspection SuspiciousNameCombination
        setMeasuredDimension(width, height);

        // View.onMeasure sets the measured dimension again with its own default rules; the width
        // and height fields keep the raw spec sizes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The radius comes from the shorter side minus half the stroke. Width 300, height 100 and
        // stroke 18 give inset = 50 − 9 = 41.
        if( width > height) {
            inset = (height / 2) - (strokeWidth / 2) ;

        }else{
            inset = (width / 2) - (strokeWidth / 2);
        }


        // The gradient depends on the size, so it is rebuilt here, and invalidate triggers a
        // redraw.
        updateShader();
        invalidate();

    }

    public void setColor(int color) {
        this.color = color;
        // The shader is rebuilt at once; the circle picks up the color on the next onDraw.
        updateShader();
    }

    public void setColorAnimationTime(int colorAnimationDuration) {
        this.colorAnimationDuration = colorAnimationDuration;
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
        updateShader();
    }

    public void setMaxValue(int maxValue) {
        // Only stored; it must be nonzero before setValue runs, or the integer divisions throw
        // ArithmeticException.
        this.maxValue = maxValue;
    }

    public void setValue(int newValue) {
        // Calls before the first measure pass are dropped, not kept for later.
        if(height != 0 && width != 0) {
            //We have our sizes, we can do our calculations now.

            //Safety check
            if (newValue < 0)
                newValue = 0;
            // Clamping keeps the duration and range below within their intended bounds.
            if (newValue > maxValue)
                newValue = maxValue;

            //Calculate the percentage
            int percentage = (newValue * 100) / maxValue;

            // The step time falls from 200 ms at zero to 100 ms at maxValue; a reading of 50 out
            // of 100 gives 150 ms.
            animationDuration = 200 - ((newValue * 100) / maxValue);


            if (width <= height) {
                // The trail is 80% of the longer side.
                trailLength = height;
            } else {
                trailLength = width;

            }

            trailLength = (int) (trailLength * .8f);


            // Targets begin at twice the radius so the lines start beyond the circle.
            startOffset = (int) (inset * 2f);

            // Width 300, height 100, inset 41 and a reading of 50/100 give trailLength 240,
            // startOffset 82 and randomRange (158·50)/100 = 79, so targets fall in 82 to 160.
            randomRange = (trailLength - startOffset) * newValue / maxValue;

        }
    }

    //Starting position of the metertest
    public enum Position{
        /**
         * getShader switches on these numbers, and setPosition maps attribute values onto the
         * constants using the same numbers.
         */
        TOP(0),
        BOTTOM(1),
        RIGHT(2),
        LEFT(3);

        public int value;

        Position(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public float currentX, currentY;

    public int maxValue = 100;

    public int randomRange = 0;

    public int trailLength = 0;

    public int startOffset = 0;

    /**
     * Used until the first setValue call replaces it.
     */
    public int animationDuration = 500;

    public int colorAnimationDuration = 900;

    public Random random = new Random();

    /**
     * A Handler made without arguments uses the Looper of the thread that constructed the view, so
     * ticks run on that thread.
     */
    public Handler handler = new Handler();

    /**
     * One length per line: [0] and [4] are the edge lines, [1] the centre line, and [2] and [3]
     * the angled ones.
     */
    public float[] offsets = new float[5];

    //Interpolator for our animation
    public Interpolator interpolator;

    //Boolean indicating that our progressbar is running or not.
    public boolean running = false;

    //Runnable for our loop. A loop can be ended and such with this.
    public Runnable updateRunnable = new Runnable() {
        // Each tick reschedules itself after animationDuration, the same length as its animators,
        // so the moves chain one after another.
        @Override
        public void run() {
            if(height != 0 && width != 0) {
                // Random.nextInt needs a positive bound, so an empty range waits for a later
                // setValue instead of calling it.
                if (randomRange < 1) {
                    //Nothing to draw. Try again in a bit.
                    handler.postDelayed(updateRunnable, animationDuration);
                    return;
                }

                for (int i = 0; i < 5; i++) {
                    //Get a random value.

                    int newValue = random.nextInt(randomRange) + startOffset;

                    // Each animator runs from the line's current offset to a new target; its
                    // listener gets this view and the line index.
                    ValueAnimator animator = ValueAnimator.ofFloat(offsets[i], newValue);
                    animator.setDuration(animationDuration);
                    animator.setInterpolator(interpolator);
                    animator.addUpdateListener(new MeteorFrameListener(Meteor.this, i));
                    animator.start();
                }
                //Repeat the runnable
                handler.postDelayed(this, animationDuration);

            }else {
                // Before the first measure pass, the loop polls every 100 ms.
                handler.postDelayed(this, 100);
            }
        }
    };
}
