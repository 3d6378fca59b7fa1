/*
 * Keeps a coverage-map filter dialog's network checkboxes in sync with the filter settings. Each
 * toggle is written into CoverageMapFilterSettings, and then the fragment's view model re-applies
 * the network filter. An uncheck that would leave both boxes empty is refused: an Open event is
 * sent and the box is checked again.
 */
package unnamed

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import app.coverage.CoverageMapFilterSettings
import app.coverage.map.ui.CoverageMapFragment
import app.coveragemap.presentation.CoverageMapEvent
import meteor.test.and.grade.internet.connection.speed.R

// Variant 0 serves the 2G/3G box, variant 1 the 4G box; one of the two always stays checked.
class CheckedChangeListener(val variant : Int, val fragment : Any?, val dialogView : Any?, val filterSettings : Any?) : CompoundButton.OnCheckedChangeListener {

    /**
     * The casts are unchecked, so fragment, dialogView and filterSettings must be a
     * CoverageMapFragment, a View holding both checkboxes, and a CoverageMapFilterSettings, or a
     * ClassCastException is thrown.
     */
    override fun onCheckedChanged(view: CompoundButton?, isChecked: Boolean) {
        when (variant) {
            0 -> {
                // The uncheck is refused only when the 4G box is also unchecked. For example, if
                // 2G/3G goes false while 4G is false, the settings are left unchanged and
                // checkBox2g is set back to true. If this listener is attached to that box, the
                // re-check calls onCheckedChanged again with true, which takes the else branch.
                if (isChecked.not() && (dialogView as View).findViewById<AppCompatCheckBox>(R.id.checkBox4g).isChecked.not()) {
                    (fragment as CoverageMapFragment).coverageMapViewModel
                        .sendEvent(CoverageMapEvent.Open)
                    (dialogView as View).findViewById<AppCompatCheckBox>(R.id.checkBox2g).isChecked =
                        true
                } else {
                    (filterSettings as CoverageMapFilterSettings).is2g3gSelected = isChecked
                    (fragment as CoverageMapFragment).coverageMapViewModel
                        .updateNetworkFilter()
                }
            }
            1 -> {
                // This mirrors variant 0 with the boxes swapped. Unchecking 4G while 2G/3G is
                // unchecked re-checks checkBox4g instead of clearing is4gSelected.
                if (isChecked.not() && (dialogView as View).findViewById<AppCompatCheckBox>(R.id.checkBox2g).isChecked.not()) {
                    (fragment as CoverageMapFragment).coverageMapViewModel
                        .sendEvent(CoverageMapEvent.Open)
                    (dialogView as View).findViewById<AppCompatCheckBox>(R.id.checkBox4g).isChecked =
                        true
                } else {
                    (filterSettings as CoverageMapFilterSettings).is4gSelected = isChecked
                    (fragment as CoverageMapFragment).coverageMapViewModel
                        .updateNetworkFilter()
                }
            }
            else -> throw NullPointerException()
        }
    }
}
