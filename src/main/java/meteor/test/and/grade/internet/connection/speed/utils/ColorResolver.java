package meteor.test.and.grade.internet.connection.speed.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance;

/*
 * Class for easy resolving of colors for a measurement
 */

public enum ColorResolver {
    INSTANCE();

    public static final String TAG = "ColorResolver";

    public int mColorAwesome;
    public int mColorVeryGood;
    public int mColorOk;
    public int mColorPoor;

    public int mColorAwesomeText;
    public int mColorVeryGoodText;
    public int mColorOkText;
    public int mColorPoorText;

    //--------------------------------------------------------

    @SuppressLint("ResourceType")
    public void init(Context context) {
        int[] ATTRS = {R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok, R.attr.speed_poor,
                R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text, R.attr.speed_poor_text};

        // Indexes 0 to 7 below follow the order of ATTRS, so reordering that array changes which
        // color each field gets.
        TypedArray arr = context.getTheme().obtainStyledAttributes(ATTRS);
        // The fallback colors apply only when the theme does not define the attribute.
        mColorAwesome = arr.getColor(0, 0xffffff00);
        mColorVeryGood = arr.getColor(1, 0xffff0000);
        mColorOk = arr.getColor(2, 0xffff00ff);
        mColorPoor = arr.getColor(3, 0xff888888);

        mColorAwesomeText = arr.getColor(4, 0xffffffff);
        mColorVeryGoodText = arr.getColor(5, 0xffffffff);
        mColorOkText = arr.getColor(6, 0xffffffff);
        mColorPoorText = arr.getColor(7, 0xff888888);
        // The TypedArray must be recycled after use; its values are copied into the fields first.
        arr.recycle();
    }

    public int getAttrColor(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        // Passing true resolves references, so data holds the final value; for a color attribute
        // this is the color itself.
        context.getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    public int getColorForPerformance(Performance performance) {
        // Null and any ordinal outside 0 to 3 both map to the poor color.
        if (performance == null) { return mColorPoor; }

        // ordinals: 0 awesome, 1 very good, 2 ok, 3 poor
        switch (performance.ordinal()) {
            case 0: { return mColorAwesome; }
            case 1: { return mColorVeryGood; }
            case 2: { return mColorOk; }
            case 3: { return mColorPoor; }
        }
        return mColorPoor;
    }

    public int getColorAttrForPerformance(Performance performance) {
        // Unlike getColorForPerformance, a null performance throws here, and any ordinal other
        // than 1 to 3 falls back to the awesome attribute.
        switch (performance.ordinal()) {
            case 1: { return R.attr.speed_very_good; }
            case 2: { return R.attr.speed_ok; }
            case 3: { return R.attr.speed_poor; }
        }
        return R.attr.speed_awesome;
    }

    public int getColorAwesome() {
        return mColorAwesome;
    }

    public int getColorVeryGood() {
        return mColorVeryGood;
    }

    public int getColorOk() {
        return mColorOk;
    }

    public int getColorPoor() {
        return mColorPoor;
    }

    public int getColorAwesomeText() {
        return mColorAwesomeText;
    }

    public int getColorVeryGoodText() {
        return mColorVeryGoodText;
    }

    public int getColorOkText() {
        return mColorOkText;
    }

    public int getColorPoorText() {
        return mColorPoorText;
    }
}
