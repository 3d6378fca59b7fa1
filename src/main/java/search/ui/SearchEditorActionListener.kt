/*
 * Forwards the keyboard's Done action to the search card's editorActionListener.
 */
package search.ui

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchEditorActionListener internal constructor(private val view: SearchCardView) :
  TextView.OnEditorActionListener {
  override fun onEditorAction(
    textView: TextView,
    actionId: Int,
    keyEvent: KeyEvent?
  ): Boolean {
    // Only IME_ACTION_DONE is consumed; returning false for other actions leaves them to the
    // default handling.
    val handled = actionId == EditorInfo.IME_ACTION_DONE
    // It still returns true when no callback is set.
    if (handled) view.editorActionListener?.invoke(textView, actionId, keyEvent)
    return handled
  }
}
