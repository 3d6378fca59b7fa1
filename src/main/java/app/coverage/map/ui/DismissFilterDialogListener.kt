/*
 * Dismisses the fragment's filters dialog when the clicked view is tapped.
 */
package app.coverage.map.ui

import android.view.View

class DismissFilterDialogListener(private val fragment: CoverageMapFragment) : View.OnClickListener {

  override fun onClick(v: View?) {
    fragment.filtersDialog.dismiss()
  }
}
