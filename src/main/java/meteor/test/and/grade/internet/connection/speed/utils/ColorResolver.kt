package meteor.test.and.grade.internet.connection.speed.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue

import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.dataobjects.performance.Performance

/*
 * Class for easy resolving of colors for a measurement
 */

object ColorResolver {

    const val TAG = "ColorResolver"

    @JvmField var mColorAwesome = 0
    @JvmField var mColorVeryGood = 0
    @JvmField var mColorOk = 0
    @JvmField var mColorPoor = 0

    @JvmField var mColorAwesomeText = 0
    @JvmField var mColorVeryGoodText = 0
    @JvmField var mColorOkText = 0
    @JvmField var mColorPoorText = 0

    //--------------------------------------------------------

    @SuppressLint("ResourceType")
    @JvmStatic
    fun init(context: Context) {
        val ATTRS = intArrayOf(R.attr.speed_awesome, R.attr.speed_very_good, R.attr.speed_ok, R.attr.speed_poor,
                R.attr.speed_awesome_text, R.attr.speed_very_good_text, R.attr.speed_ok_text, R.attr.speed_poor_text)

        // Indexes 0 to 7 below follow the order of ATTRS, so reordering that array changes which
        // color each field gets.
        val arr = context.theme.obtainStyledAttributes(ATTRS)
        // The fallback colors apply only when the theme does not define the attribute.
        mColorAwesome = arr.getColor(0, 0xffffff00.toInt())
        mColorVeryGood = arr.getColor(1, 0xffff0000.toInt())
        mColorOk = arr.getColor(2, 0xffff00ff.toInt())
        mColorPoor = arr.getColor(3, 0xff888888.toInt())

        mColorAwesomeText = arr.getColor(4, 0xffffffff.toInt())
        mColorVeryGoodText = arr.getColor(5, 0xffffffff.toInt())
        mColorOkText = arr.getColor(6, 0xffffffff.toInt())
        mColorPoorText = arr.getColor(7, 0xff888888.toInt())
        // The TypedArray must be recycled after use; its values are copied into the fields first.
        arr.recycle()
    }

    @JvmStatic
    fun getAttrColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        // Passing true resolves references, so data holds the final value; for a color attribute
        // this is the color itself.
        context.theme.resolveAttribute(attr, typedValue, true)
        return typedValue.data
    }

    @JvmStatic
    fun getColorForPerformance(performance: Performance?): Int {
        // Null and any ordinal outside 0 to 3 both map to the poor color.
        if (performance == null) { return mColorPoor }

        // ordinals: 0 awesome, 1 very good, 2 ok, 3 poor
        when (performance.ordinal) {
            0 -> { return mColorAwesome }
            1 -> { return mColorVeryGood }
            2 -> { return mColorOk }
            3 -> { return mColorPoor }
        }
        return mColorPoor
    }

    @JvmStatic
    fun getColorAttrForPerformance(performance: Performance): Int {
        // Unlike getColorForPerformance, a null performance throws here, and any ordinal other
        // than 1 to 3 falls back to the awesome attribute.
        when (performance.ordinal) {
            1 -> { return R.attr.speed_very_good }
            2 -> { return R.attr.speed_ok }
            3 -> { return R.attr.speed_poor }
        }
        return R.attr.speed_awesome
    }

    @JvmStatic fun getColorAwesome(): Int = mColorAwesome

    @JvmStatic fun getColorVeryGood(): Int = mColorVeryGood

    @JvmStatic fun getColorOk(): Int = mColorOk

    @JvmStatic fun getColorPoor(): Int = mColorPoor

    @JvmStatic fun getColorAwesomeText(): Int = mColorAwesomeText

    @JvmStatic fun getColorVeryGoodText(): Int = mColorVeryGoodText

    @JvmStatic fun getColorOkText(): Int = mColorOkText

    @JvmStatic fun getColorPoorText(): Int = mColorPoorText
}
