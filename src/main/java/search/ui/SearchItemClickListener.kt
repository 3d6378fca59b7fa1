/*
 * Passes the tapped list item to the search card's itemClick callback.
 */
package search.ui

import android.view.View
import android.widget.AdapterView
import meteor.test.and.grade.internet.connection.speed.SearchCardView

class SearchItemClickListener internal constructor(private val view: SearchCardView) :
  AdapterView.OnItemClickListener {
  override fun onItemClick(
    adapterView: AdapterView<*>,
    view: View?,
    position: Int,
    rowId: Long
  ) {
    // The item comes from the list's own adapter at the tapped position.
    val item = adapterView.adapter.getItem(position)
    // this.view is the card, since the parameter named view shadows it.
    this.view.itemClick?.invoke(item)
  }
}
