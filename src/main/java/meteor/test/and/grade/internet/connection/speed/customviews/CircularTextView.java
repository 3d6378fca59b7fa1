/*
 * Shows a performance rating as short text on a tinted background drawable. The constructor sets
 * the text size, reads styled attributes and applies padding. The performance attribute goes
 * through setPerformance, which picks the rating string and calls setColorByResult to choose the
 * background drawable, tint it and set the text color. The label text and label color attributes
 * are read afterwards, so they override the text and color the rating set. When the bold flag is
 * on, only the label's first character is shown.
 */
package meteor.test.and.grade.internet.connection.speed.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import app.network.format.ActivityNavigator;

import androidx.appcompat.widget.AppCompatTextView;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;
import meteor.test.and.grade.internet.connection.speed.utils.ColorResolver;

import app.sdk.helpers.AppContextHolder;

public class CircularTextView extends AppCompatTextView {

    public static final int defaultLabelTextColor = Color.parseColor("#FFFFFF");

    public String labelText;
    public Performance performance;
    public Context context;

    public boolean bold = false;
    public int labelTextColor = 0;
    public boolean showShadow = false;

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stored before the attributes are read, because setPerformance loads its strings through
        // this field.
        this.context = context;

        Resources r = context.getResources();
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
            r.getDimension(R.dimen.body));

        TypedArray theme = context.getTheme().obtainStyledAttributes(
            attrs, R.styleable.custom, 0, 0);

        try {
            // Order matters: bold is set before any label text so the truncation applies, and the
            // shadow flag before the rating, since setColorByResult reads it to choose the
            // drawable. The label color comes last, so it replaces the rating's text color, and is
            // white when the attribute is absent.
            setStyle(theme.getBoolean(9, false));
            setShowShadow(theme.getBoolean(11, false));
            setPerformance(theme.getInteger(25, 0));
            setLabelText(theme.getString(3));
            setLabelTextColor(theme.getColor(4,
                defaultLabelTextColor));
        } catch (Exception e) {
            // Any failure is logged, and the view keeps whatever was applied before it; the array
            // is still recycled.
            AppContextHolder.printException("CircularTextView", e);
        } finally {
            theme.recycle();
        }

        applyLayoutSettings();
    }

    /**
     * Each rating has its own background drawable with a separate shadow variant, plus a fill
     * color and a text color from ColorResolver; any rating not listed is treated as POOR.
     */
    private void setColorByResult(Performance r) {
        this.performance = r;

        int backgroundResource;
        int backgroundColor;
        switch (r) {
            case AWESOME:
                backgroundResource = showShadow ? R.drawable.background_color_4_border_transparent_with_shadow : R.drawable.background_color_4_border_transparent;
                backgroundColor = ColorResolver.INSTANCE.getColorAwesome();
                setTextColor(ColorResolver.INSTANCE.getColorAwesomeText());
                break;
            case VERY_GOOD:
                backgroundResource = showShadow ? R.drawable.background_color_3_border_transparent_with_shadow : R.drawable.background_color_3_border_transparent;
                backgroundColor = ColorResolver.INSTANCE.getColorVeryGood();
                setTextColor(ColorResolver.INSTANCE.getColorVeryGoodText());
                break;
            case OK:
                backgroundResource = showShadow ? R.drawable.background_color_2_border_transparent_with_shadow : R.drawable.background_color_2_border_transparent;
                backgroundColor = ColorResolver.INSTANCE.getColorOk();
                setTextColor(ColorResolver.INSTANCE.getColorOkText());
                break;
            case POOR:
            default:
                backgroundResource = showShadow ? R.drawable.background_color_1_border_transparent_with_shadow : R.drawable.background_color_1_border_transparent;
                backgroundColor = ColorResolver.INSTANCE.getColorPoor();
                setTextColor(ColorResolver.INSTANCE.getColorPoorText());
                break;
        }

        Drawable labelShadow = null;

        // API 21 and later resolve the shadow drawable against the context's theme.
        if(Build.VERSION.SDK_INT >= 21) {
            labelShadow = getResources().getDrawable(R.drawable.label_shadow, context.getTheme());
        }
        else {
            labelShadow = getResources().getDrawable(R.drawable.label_shadow);
        }

        LayerDrawable background = (LayerDrawable) getResources().getDrawable(backgroundResource);

        if(background != null) {
            // mutate() gives this view its own drawable state, so the SRC_ATOP tint does not
            // spread to other views using the same resource; the tint paints the rating color over
            // the drawable's non-transparent pixels.
            background.mutate().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            setBackgroundDrawable(background);
            if (labelShadow != null) {
                // The layer with id labelShadow is swapped for the loaded shadow drawable.
                background.setDrawableByLayerId(R.id.labelShadow, labelShadow);
            }
        }
        else {
            setBackgroundResource(backgroundResource);
        }

        // A new background can replace the view's padding with the drawable's own, so the padding
        // is applied again.
        applyLayoutSettings();
    }

    /**
     * Centers the text and pads 10 dp at start and end and 5 dp at top and bottom; relative
     * padding follows the layout direction.
     */
    public void applyLayoutSettings() {
        setGravity(Gravity.CENTER);
        int pH = ActivityNavigator.dpToPx(getContext(), 10);
        int pV = ActivityNavigator.dpToPx(getContext(), 5);
        setPaddingRelative(pH, pV, pH, pV);
    }

    public void setLabelText(String text) {
        // Null or empty text is ignored, and the previous label stays.
        if(text == null || text.isEmpty()) {
            return;
        }

        labelText = text;
        // labelText keeps the full string even when bold shows only its first character, so a bold
        // label of Fast displays as F.
        setText(bold ? String.valueOf(text.charAt(0)) : text);
        postInvalidate();
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelTextColor(int color) {
        labelTextColor = color;
        setTextColor(color);
        postInvalidate();
    }

    public int getLabelTextColor() {
        return labelTextColor;
    }

    /**
     * Only stores the flag; the background changes the next time a rating is set through
     * setPerformance.
     */
    public void setShowShadow(boolean hasShadow) {
        showShadow = hasShadow;
        postInvalidate();
    }

    /**
     * Passing false only clears the flag; a bold typeface that is already applied stays.
     */
    public void setStyle(boolean bolder) {
        bold = bolder;

        if (bold) {
            setTypeface(getTypeface(), Typeface.BOLD);
        }
    }

    public Performance getPerformance() {
        return performance;
    }

    // Maps the integer attribute value to a performance level
    private void setPerformance(int perf) {
        // Attribute values 1, 2 and 3 map to OK, VERY_GOOD and AWESOME; 0 and every other number
        // map to POOR.
        switch (perf) {
            case 2:
                setPerformance(Performance.VERY_GOOD);
                break;
            case 1:
                setPerformance(Performance.OK);
                break;
            case 3:
                setPerformance(Performance.AWESOME);
                break;
            default:
                setPerformance(Performance.POOR);
        }
    }

    /**
     * Null is ignored. Otherwise the rating's string replaces the label text, so an earlier custom
     * label is lost, and the colors and background are rebuilt.
     */
    public void setPerformance(Performance r) {
        if (r == null) {
            return;
        }

        String text = "";

        performance = r;
        switch (r) {
            case AWESOME:
                text = context.getResources().getString(R.string.result_awesome);
                setColorByResult(r);
                break;
            case VERY_GOOD:
                text = context.getResources().getString(R.string.result_very_good);
                setColorByResult(r);
                break;
            case OK:
                text = context.getResources().getString(R.string.result_good);
                setColorByResult(r);
                break;
            case POOR:
            default:
                text = context.getResources().getString(R.string.result_poor);
                setColorByResult(r);
                break;
        }

        setLabelText(text);
    }
}
