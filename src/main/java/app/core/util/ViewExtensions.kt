package app.core.util

import android.content.Context
import android.text.Spanned
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.network.format.ActivityNavigator

/** Density pixels in whole screen pixels. */
fun Context.dpToPx(dp: Int): Int = app.sdk.helpers.dpToPx(this, dp).toInt()

/** The string's HTML markup as styled text. */
fun String.formatText(): Spanned = ActivityNavigator.fromHtml(this)

/** Hides the soft keyboard shown for this view's window. */
fun View?.hideKeyboard() {
    this ?: return
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(windowToken, 0)
}
