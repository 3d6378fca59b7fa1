/*
 * A toggle view that draws its current label to the left of a rounded track and a round knob, and
 * flips its checked state on each touch release. onMeasure works out all the geometry from the
 * view height: label bounds, radius, and the knob's resting x. onDraw and setChecked both read
 * that geometry and do nothing until it exists. The label setters keep the longer label so the
 * width stays the same in either state. setChecked swaps the label, tells the listener and
 * animates knobX, and each animation frame redraws the view.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Checkable;
import android.widget.CompoundButton;

import app.network.format.ActivityNavigator;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Fields are public and shared between onMeasure, onDraw and setChecked. Radius, knobX and the
 * label bounds are only meaningful once onMeasure has run.
 */
public class Switch extends View implements View.OnTouchListener, Checkable {
  public static final int defaultCircleOnColor = Color.parseColor("#26C6DA");
  public float viewWidth = 0;
  public float viewHeight = 0;
  public float margin = 0;
  public float radius = 0;
  public float innerRadius = 0;
  public float glowRadius = 0;
  public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public Path path = new Path();
  public int colorText = Color.WHITE;
  public int colorSwitchOff = Color.LTGRAY;
  public int colorCircleOff = Color.WHITE;
  public int colorSwitchOn = Color.LTGRAY;
  public int colorCircleOn = defaultCircleOnColor;
  public int colorBorder = Color.WHITE;
  public String labelSwitchOn = " ON";
  public String labelSwitchOff = "OFF";
  public String widestLabel = "OFF";
  public float circleOriginX = 0;
  public boolean checked = false;
  public String currentLabel = "OFF";
  public float knobX = 0;
  public Rect widestLabelBounds = new Rect();
  public Rect currentLabelBounds = new Rect();

  public float sizeRatio = 1.5f;

  public CompoundButton.OnCheckedChangeListener checkedChangeListener;

  public ValueAnimator thumbAnimator;

  public Interpolator interpolator;

  public Switch(Context context, AttributeSet attrs) {
    super(context, attrs);
    // In the layout editor the styled attributes are skipped, so the view draws with the field
    // defaults.
    if (!isInEditMode()) {
      TypedArray a = context.obtainStyledAttributes(attrs,
          new int[] {
              android.R.attr.checked,
              android.R.attr.textOn,
              android.R.attr.textOff
          });
      // The indices follow the order of the attribute array above: checked, textOn, textOff. A
      // missing label comes back null, and the setters then load the string resource instead.
      checked = a.getBoolean(0, false);
      setLabelSwitchOn(a.getString(1));
      setLabelSwitchOff(a.getString(2));

      TypedArray a1 = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);

      try {
        // Colors are read by index from the custom styleable. Each fallback equals the field's
        // initial value, so an unset attribute leaves the color unchanged.
        setColorText(a1.getColor(20, Color.WHITE));
        setColorBorder(a1.getColor(17, Color.WHITE));
        setColorCircleOff(a1.getColor(15, Color.WHITE));
        setColorCircleOn(a1.getColor(16, defaultCircleOnColor));
        setColorSwitchOff(a1.getColor(18, Color.LTGRAY));
        setColorSwitchOn(a1.getColor(19, Color.LTGRAY));
      } finally {
        a1.recycle();
      }
    }

    // This runs after checked has been read so the first label matches the initial state.
    currentLabel = checked ? labelSwitchOn : labelSwitchOff;

    setOnTouchListener(this);

    // Both branches give an accelerate-decelerate curve. It is used by every knob animation.
    if (Build.VERSION.SDK_INT >= 21) {
      interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }
  }

  /**
   * Find the widest label according to their length
   */
  public final void updateWidestLabel() {
    // This guards calls made before both labels are set. In the constructor, the off label still
    // holds its field default at this point.
    if (labelSwitchOn == null || labelSwitchOff == null) {
      return;
    }
    // Labels are compared by character count, not pixel width, and a tie picks the off label. For
    // example, " ON" and "OFF" both have 3 characters, so "OFF" wins. requestLayout makes
    // onMeasure recompute the width from the new label.
    widestLabel = labelSwitchOn.length() > labelSwitchOff.length() ? labelSwitchOn : labelSwitchOff;
    requestLayout();
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void onDraw(Canvas canvas) {

    // Both sizes are zero only before the first onMeasure, when radius and the label bounds are
    // still empty.
    if (viewWidth == 0 && viewHeight == 0) {
      // onMeasure is not executed yet. Do nothing!!
      return;
    }

    paint.setColor(colorText);
    // The x of widest width minus current width plus 1 right-aligns the current label against the
    // track. The y centres the text's bounding height on the view.
    canvas.drawText(currentLabel, widestLabelBounds.width() - currentLabelBounds.width() + 1,
        viewHeight / 2 + widestLabelBounds.height() / 2, paint);
    circleOriginX = widestLabelBounds.width() + radius;
    float startX = circleOriginX;
    float startY = viewHeight / 2;
    paint.setColor(colorBorder);
    // The border shape is drawn first, 3 px larger than the track on every side, in the border
    // color. The track drawn over it then leaves a 3 px outline. With radius 16, the cap centres
    // are at startX+12 and startX+30, each with radius 16/1.5 = 10.67 (13.67 with the border).
    canvas.drawCircle(radius * 3 / 4 + startX, startY, radius / sizeRatio + 3, paint);
    canvas.drawCircle(radius * 5f / 2f * 3 / 4 + startX, startY, radius / sizeRatio + 3, paint);
    path.moveTo(radius * 3 / 4 + startX, startY - (radius / sizeRatio) - 3);
    path.lineTo(radius * 5f / 2f * 3 / 4 + startX, startY - (radius / sizeRatio) - 3);
    path.lineTo(radius * 5f / 2f * 3 / 4 + startX, (radius / sizeRatio) + startY + 3);
    path.lineTo(radius * 3 / 4 + startX, (radius / sizeRatio) + startY + 3);
    path.close();

    canvas.drawPath(path, paint);
    // The Path field is reused, so it must be reset after each draw, or the next shape would also
    // contain the previous rectangle.
    path.reset();
    paint.setColor(checked ? colorSwitchOn : colorSwitchOff);
    canvas.drawCircle(radius * 3 / 4 + startX, startY, radius / sizeRatio, paint);
    canvas.drawCircle(radius * 5f / 2f * 3 / 4 + startX, startY, radius / sizeRatio, paint);
    paint.setColor(checked ? colorSwitchOn : colorSwitchOff);
    path.moveTo(radius * 3 / 4 + startX, startY - (radius / sizeRatio));
    path.lineTo(radius * 5f / 2f * 3 / 4 + startX, startY - (radius / sizeRatio));
    path.lineTo(5f / 2f * radius * 3 / 4 + startX, (radius / sizeRatio) + startY);
    path.lineTo(3 / 4f * radius + startX, (radius / sizeRatio) + startY);
    path.close();
    canvas.drawPath(path, paint);
    path.reset();

    // Draw the knob with its shadow
    paint.setStyle(Paint.Style.FILL);

    // The shadow and the on color are used only at the default ratio of 1.5. The glow is centred
    // below the knob by glowRadius minus innerRadius, which is 0.1 × innerRadius. The shader is
    // cleared so the knob itself draws in a flat color.
    if (sizeRatio == 1.5f) { // Only run in the normal size
      if (glowRadius > 0) {
        paint.setShader(new RadialGradient(knobX, startY, glowRadius, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
      }
      canvas.drawCircle(knobX, glowRadius - innerRadius + startY, glowRadius, paint);
      paint.setShader(null);
    }
    paint.setColor(checked && sizeRatio == 1.5f ? colorCircleOn : colorCircleOff);

    // The knob radius, radius - radius/7.5, equals innerRadius. With radius 16 that is about
    // 14.93.
    canvas.drawCircle(knobX, startY, radius - radius / 7.5f, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    // The height is capped at 40 dp. Radius and width all follow from this capped height.
    float max = ActivityNavigator.dpToPx(getContext(), 40);
    if (viewHeight > max) {
      viewHeight = max;
    }

    if (!isInEditMode()) {
      // The text size is set before the label bounds are measured, so the bounds match the size
      // that onDraw uses.
      int fontSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.body);
      paint.setTextSize(fontSize);
    }

    paint.getTextBounds(widestLabel, 0, widestLabel.length(), widestLabelBounds);
    paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);
    paint.setStrokeWidth(ActivityNavigator.dpToPx(getContext(), 5));
    paint.setStyle(Paint.Style.FILL);
    // Example: with viewHeight 40, margin is 4 and radius is 16. knobX is minX+28 when off and
    // minX+46 when on, which are exactly the two cap centres that onDraw uses.
    margin = viewHeight / 10;
    radius = viewHeight / 2 - margin;
    float minX = widestLabelBounds.width();
    knobX = minX + radius + 0.75f * (checked ? radius * 5 / 2 : radius);
    innerRadius = radius - radius / 7.5f;
    glowRadius = innerRadius * 1.1f;

    // The width spec is ignored. The view is always as wide as the widest label plus four radii,
    // for example label width + 64 when the radius is 16.
    viewWidth = radius * 4 + widestLabelBounds.width();
    super.onMeasure((int) viewWidth, (int) viewHeight);
    setMeasuredDimension((int) viewWidth, (int) viewHeight);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Only the release triggers anything. It first runs any click listener, then toggles.
    // Returning true consumes every event, including down and move.
    if (event.getAction() == MotionEvent.ACTION_UP) {
      super.callOnClick();
      toggle();
    }
    return true;
  }

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    // The label and its bounds are updated even before measurement, so the first layout and draw
    // already show the right text.
    currentLabel = checked ? labelSwitchOn : labelSwitchOff;
    paint.getTextBounds(currentLabel, 0, currentLabel.length(), currentLabelBounds);

    // Before measurement the listener is not called and nothing animates. onMeasure then places
    // the knob at its resting x for the state.
    if (viewWidth == 0 && viewHeight == 0) {
      // Do not animate if onMeasure is not executed!!
      return;
    }

    if (checkedChangeListener != null) {
      // The listener receives null as the button. Setting the current value again still notifies
      // it and restarts the animation.
      checkedChangeListener.onCheckedChanged(null, this.checked);
    }

    // Cancelling first stops two animators from writing knobX at once. The new run starts from
    // wherever the knob is now.
    if (thumbAnimator != null && thumbAnimator.isRunning()) {
      thumbAnimator.cancel();
    }
    float min = widestLabelBounds.width();

    // This is the same formula as in onMeasure, so the knob ends exactly on a cap centre.
    float newKnobX = min + radius + 0.75f * (checked ? radius * 5 / 2 : radius);
    thumbAnimator = ValueAnimator.ofFloat(knobX, newKnobX);
    thumbAnimator.setDuration(300);
    thumbAnimator.setInterpolator(interpolator);
    thumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator updatedAnimation) {
        knobX = (Float) updatedAnimation.getAnimatedValue();
        postInvalidate();
      }
    });
    thumbAnimator.start();
  }

  public void setColorBorder(int color) {
    this.colorBorder = color;
    postInvalidate();
  }

  public void setColorCircleOff(int color) {
    this.colorCircleOff = color;
    postInvalidate();
  }

  public void setColorCircleOn(int color) {
    this.colorCircleOn = color;
    postInvalidate();
  }

  public void setColorSwitchOff(int color) {
    this.colorSwitchOff = color;
    postInvalidate();
  }

  public void setColorSwitchOn(int color) {
    this.colorSwitchOn = color;
    postInvalidate();
  }

  public void setColorText(int color) {
    this.colorText = color;
    postInvalidate();
  }

  public void setLabelSwitchOff(String labelSwitchOff) {
    if (labelSwitchOff == null || labelSwitchOff.isEmpty()) {
      // A null or empty label falls back to the string resource. The widest label and layout are
      // then refreshed, but currentLabel is not changed here.
      this.labelSwitchOff = getResources().getString(R.string.off);
    } else {
      this.labelSwitchOff = labelSwitchOff;
    }
    updateWidestLabel();
  }

  public void setLabelSwitchOn(String labelSwitchOn) {
    if (labelSwitchOn == null || labelSwitchOn.isEmpty()) {
      this.labelSwitchOn = getResources().getString(R.string.on);
    } else {
      this.labelSwitchOn = labelSwitchOn;
    }

    updateWidestLabel();
  }

  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
    this.checkedChangeListener = onCheckedChangeListener;
  }

  @Override
  public void toggle() {
    // Goes through setChecked, so a toggle also notifies the listener and animates.
    setChecked(!checked);
  }
}
