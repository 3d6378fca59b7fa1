package search.ui

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class ClearButtonWatcher internal constructor(private val view: SearchCardView) :
  TextWatcher {
  /**
   * Runs after every edit, including text set from code: the clear button is INVISIBLE when the
   * field is null or empty and VISIBLE otherwise.
   */
  override fun afterTextChanged(editable: Editable?) {
    // INVISIBLE, not GONE, keeps the button's space in the layout, so the row does not shift as
    // the text appears or empties.
    if (editable == null || editable.length == 0) {
      (view.findCachedView(R.id.clearButton) as ImageButton)
        .visibility = View.INVISIBLE
    } else {
      (view.findCachedView(R.id.clearButton) as ImageButton)
        .visibility = View.VISIBLE
    }
  }

  override fun beforeTextChanged(
    charSequence: CharSequence?,
    i: Int,
    i1: Int,
    i2: Int
  ) {
    // not used
  }

  override fun onTextChanged(
    charSequence: CharSequence?,
    i: Int,
    i1: Int,
    i2: Int
  ) {
    // not used
  }
}
