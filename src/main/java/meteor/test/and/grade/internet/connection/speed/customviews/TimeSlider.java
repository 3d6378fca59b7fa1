/*
 * A horizontal slider with a fixed set of labelled stops, four by default, of which one is
 * selected. onMeasure spreads the stop dots across the width and places the knob on the selected
 * dot. onDraw draws the track, the filled part up to knobX, a halo on the selected dot and the
 * labels, with the selected label in larger text. A tap chooses a stop and runs three chained
 * animations: the halo shrinks, the knob slides, then the halo grows. At the end the listener,
 * cast to HistoryFragment, gets a new timeframeIndex and reloads its history. setValue jumps to a
 * stop with no animation or notification.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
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

import app.network.format.ActivityNavigator;
import app.map.HistoryFragment;
import app.interfaces.TimeSliderChangeListener;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

import app.sdk.helpers.AppContextHolder;

public class TimeSlider extends View implements View.OnTouchListener {
  public static final int defaultForegroundColor = Color.parseColor("#FF213453");
  /**
   * These labels are used unless the entries attribute supplies others. The number of labels fixes
   * the number of stops.
   */
  public static final CharSequence[] defaultLabels = new String[]{"Today", "1 week", "1 month", "3 months"};

  public float viewHeight = 0;
  public float viewWidth = 0;

  public int lineColor = Color.WHITE;
  public int foregroundColor = defaultForegroundColor;
  public int dotRadius = 0;
  public int padding = 0;
  public Rect labelBounds = new Rect();
  /**
   * Holds the raw screen x of the last touch release.
   */
  public float touchX = 0;
  public int selectedTextSize = 14;
  public int unselectedTextSize = 10;
  public PointF[] dotPositions;
  public CharSequence[] labels = defaultLabels;
  public Paint paint;
  public TimeSliderChangeListener valueChangeListener;
  public int value = 0;

  public float knobX = 0;
  /**
   * Subtracted from the halo and knob-dot radii. 0 shows the full halo, and padding - dotRadius
   * shrinks the knob dot to normal dot size.
   */
  public float rippleRadiusOffset = 0;

  public ValueAnimator positionAnimator;
  public ValueAnimator rippleAnimator;

  public Interpolator interpolator;

  public boolean sliderEnabled = true;

  public TimeSlider(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
    try {
      // Entries from the layout replace the default labels. dotPositions is sized only after that
      // choice, so it always matches labels.
      CharSequence[] entries = a.getTextArray(0);
      if (entries != null) {
        labels = entries;
      }
      dotPositions = new PointF[labels.length];
    } catch (Exception e) {
      AppContextHolder.printException("TimeSlider", e);
    } finally {
      a.recycle();
    }

    TypedArray a1 = context.getTheme().obtainStyledAttributes(attrs, R.styleable.custom, 0, 0);
    try {
      // setValue runs before measurement, so it records only the index. isValidValue makes
      // setValue(0) a no-op because value already starts at 0.
      setColor(a1.getColor(13, Color.WHITE));
      setForegroundColor(a1.getColor(14, defaultForegroundColor));
      setValue(a1.getInteger(27, 0));
    } finally {
      a1.recycle();
    }

    setOnTouchListener(this);

    // The paint is created after the setters above, which only store colors. onDraw applies them
    // to the paint on every draw.
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(ActivityNavigator.dpToPx(getContext(), 3));
    paint.setColor(lineColor);
    paint.setStrokeCap(Paint.Cap.ROUND);

    if (Build.VERSION.SDK_INT >= 21) {
      interpolator = AnimationUtils.loadInterpolator(getContext(), android.R.interpolator.accelerate_decelerate);
    } else {
      interpolator = new AccelerateDecelerateInterpolator();
    }
  }

  public void animateToValue(final int index) {
    if (!isValidValue(index)) {
      return;
    }

    // value changes at once, so labels show the new selection while the knob is still moving.
    // Before measurement nothing animates, and onMeasure later places the knob on this stop.
    value = index;
    if (viewHeight == 0 && viewWidth == 0) {
      return;
    }

    // Step one takes 110 ms. With padding 12 and dotRadius 7, the offset goes from 0 to 5, so the
    // knob dot shrinks from radius 12 to 7. The halo is drawn only while knobX sits on the
    // selected dot, so it disappears during the slide.
    rippleAnimator = ValueAnimator.ofFloat(0, padding - dotRadius);
    rippleAnimator.setDuration(110);
    rippleAnimator.setInterpolator(interpolator);
    rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        rippleRadiusOffset = (float) valueAnimator.getAnimatedValue();
        postInvalidate();
      }
    });
    rippleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        // Step two slides knobX from where it is to the target dot over 110 ms. It starts only
        // when the shrink has finished.
        positionAnimator = ValueAnimator.ofFloat(knobX, dotPositions[index].x);
        positionAnimator.setDuration(110);
        positionAnimator.setInterpolator(interpolator);
        positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator valueAnimator) {
            knobX = (float) valueAnimator.getAnimatedValue();
            postInvalidate();
          }
        });
        positionAnimator.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            postInvalidate();
            // Step three grows the knob dot back by running the offset from padding - dotRadius
            // down to 0. The whole sequence takes about 330 ms.
            rippleAnimator = ValueAnimator.ofFloat(padding - dotRadius, 0);
            rippleAnimator.setDuration(110);
            rippleAnimator.setInterpolator(interpolator);
            rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
              @Override
              public void onAnimationUpdate(ValueAnimator valueAnimator) {
                rippleRadiusOffset = (float) valueAnimator.getAnimatedValue();
                postInvalidate();
              }
            });
            rippleAnimator.addListener(new AnimatorListenerAdapter() {
              @Override
              public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (valueChangeListener != null) {
                  // Change value
                  HistoryFragment historyFragment = (HistoryFragment) valueChangeListener;
                  if (historyFragment.timeframeIndex != value) {
                    historyFragment.timeframeIndex = value;
                    historyFragment.loadHistory();
                  }
                }
              }
            });
            rippleAnimator.start();
          }
        });
        positionAnimator.start();
      }
    });
    rippleAnimator.start();
  }

  /**
   * Rejects the index that is already selected, so repeat taps and setValue calls do nothing.
   * Otherwise it accepts 0 through the number of stops minus one.
   */
  public final boolean isValidValue(int index) {
    if (value == index) {
      return false;
    }

    return index >= 0 && index <= dotPositions.length - 1;
  }

  public int getValue() {
    return value;
  }

  @Override
  public boolean isEnabled() {
    return sliderEnabled;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (viewHeight == 0 || viewWidth == 0) {
      // onMeasure is not executed yet. Do nothing
      return;
    }

    paint.setColor(foregroundColor);
    paint.setStyle(Paint.Style.STROKE);
    // The full track is drawn in the foreground color. The selected part, from the first dot to
    // knobX, is then drawn over it in lineColor.
    canvas.drawLine(padding * 2, padding + dotRadius, viewWidth - 2 * padding, padding + dotRadius, paint);
    // Draw the dots
    paint.setColor(foregroundColor);
    paint.setStyle(Paint.Style.FILL);
    for (int i = 0; i < dotPositions.length; i++) {
      canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paint);
    }

    // Draw selected line
    paint.setColor(lineColor);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(dotPositions[0].x, dotPositions[0].y, knobX, dotPositions[value].y, paint);

    // Draw dots
    paint.setColor(lineColor);
    paint.setStyle(Paint.Style.FILL);
    // A tolerance of 0.5 px treats the knob as resting on the selected dot. Only then are the halo
    // and enlarged dot drawn.
    if (dotPositions[value].x >= (knobX - 0.5f) && dotPositions[value].x <= (knobX + 0.5f)) {
      // The halo is centred 0.1 × padding below the dot, with radius 1.1 × padding minus the
      // ripple offset, fading from black to transparent.
      paint.setShader(new RadialGradient(dotPositions[value].x, dotPositions[value].y + 1.1f * padding - padding, 1.1f * padding - rippleRadiusOffset, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
      canvas.drawCircle(dotPositions[value].x, dotPositions[value].y + 1.1f * padding - padding, 1.1f * padding - rippleRadiusOffset, paint);
      paint.setShader(null);
    }
    for (int i = 0; i < dotPositions.length; i++) {
      // Every dot at or left of the knob is drawn in lineColor, so the filled dots follow the knob
      // as it slides.
      if (dotPositions[i].x <= knobX) {
        canvas.drawCircle(dotPositions[i].x, dotPositions[i].y, dotRadius, paint);
      }
    }

    // Draw the animated dot
    if (dotPositions[value].x >= (knobX - 0.5f) && dotPositions[value].x <= (knobX + 0.5f)) {
      canvas.drawCircle(dotPositions[value].x, dotPositions[value].y, padding - rippleRadiusOffset, paint);
    }

    labelBounds = new Rect();
    paint.setTextSize(value == 0 ? selectedTextSize : unselectedTextSize);
    String label1 = labels[0].toString();
    paint.getTextBounds(label1, 0, label1.length(), labelBounds);
    // The first label starts padding to the left of its dot. Middle labels are centred on their
    // dots, and the last label ends padding/2 to the right of its dot. All sit padding plus 1.5
    // text heights below the dot centre.
    canvas.drawText(label1, dotPositions[0].x - padding, dotPositions[0].y + padding + labelBounds.height() * 1.5f, paint);

    for (int i = 1; i < labels.length - 1; i++) {
      paint.setTextSize(value == i ? selectedTextSize : unselectedTextSize);
      String timeLabel = labels[i].toString();
      paint.getTextBounds(timeLabel, 0, timeLabel.length(), labelBounds);
      canvas.drawText(timeLabel, dotPositions[i].x - labelBounds.width() / 2, dotPositions[i].y + padding + labelBounds.height() * 1.5f, paint);
    }

    paint.setTextSize(value == labels.length - 1 ? selectedTextSize : unselectedTextSize);
    String label = labels[labels.length - 1].toString();
    paint.getTextBounds(label, 0, label.length(), labelBounds);
    canvas.drawText(label, dotPositions[labels.length - 1].x - labelBounds.width() + padding / 2,
        dotPositions[labels.length - 1].y + padding + labelBounds.height() * 1.5f, paint);
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // The view keeps exactly the size its parent offers. Positions depend on that width, so they
    // are recomputed on every measure.
    setMeasuredDimension(
        MeasureSpec.getSize(widthMeasureSpec),
        MeasureSpec.getSize(heightMeasureSpec));

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    viewWidth = MeasureSpec.getSize(widthMeasureSpec);
    viewHeight = MeasureSpec.getSize(heightMeasureSpec);

    dotRadius = ActivityNavigator.dpToPx(getContext(), 7);
    padding = ActivityNavigator.dpToPx(getContext(), 12);
    unselectedTextSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.small);
    selectedTextSize = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.body);

    paint.setTextSize(unselectedTextSize);

    // The end dots sit 2 × padding in from each edge, and middle dots sit at padding + (width - 2
    // × padding)/(n-1) × i. Example: width 400, padding 12, four stops gives 24, 137.3, 262.7 and
    // 376.
    dotPositions[0] = new PointF(padding * 2, padding + dotRadius);
    for (int i = 1; i < labels.length - 1; i++) {
      dotPositions[i] = new PointF(padding + ((viewWidth - padding * 2) / (labels.length - 1) * i), padding + dotRadius);
    }
    dotPositions[labels.length - 1] = new PointF(viewWidth - 2 * padding, padding + dotRadius);

    // Snapping knobX here puts the knob on the selected dot after each layout, including when a
    // value was set before measurement.
    knobX = dotPositions[value].x;
    invalidate();
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    if (!isEnabled()) {
      // Returning false while disabled leaves the touch unconsumed.
      return false;
    }

    if (event.getAction() == MotionEvent.ACTION_UP) {
      touchX = event.getRawX();

      int i = 0;
      for (CharSequence ignored : labels) {
        if (i == 0) {
          // Stops are chosen by bands of width viewWidth/n, shifted right by padding and compared
          // with the raw screen x. Example: width 400 with four stops gives band edges at 112,
          // 212, 312 and 412. The bands do not overlap, so at most one index matches.
          if (touchX <= padding + ((viewWidth / labels.length) * (i + 1))) {
            animateToValue(i);
          }
        } else {
          if (touchX > padding + ((viewWidth / labels.length) * i) && touchX <= padding + ((viewWidth / labels.length) * (i + 1))) {
            animateToValue(i);
          }
        }
        i++;
      }
    }

    return true;
  }

  public void setColor(int color) {
    this.lineColor = color;
    postInvalidate();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Only the flag that isEnabled returns and onTouch checks is stored. The base View's enabled
    // state is not changed.
    this.sliderEnabled = enabled;
  }

  public void setForegroundColor(int color) {
    this.foregroundColor = color;
    postInvalidate();
  }

  public void setOnTimeSliderValueChange(TimeSliderChangeListener listener) {
    this.valueChangeListener = listener;
  }

  public void setValue(int i) {
    if (!isValidValue(i)) {
      return;
    }

    value = i;
    // Before measurement dotPositions holds no points yet, so only value is stored and onMeasure
    // positions the knob later.
    if (viewWidth != 0 && viewHeight != 0) {
      knobX = dotPositions[value].x;
    }
    postInvalidate();
  }
}
