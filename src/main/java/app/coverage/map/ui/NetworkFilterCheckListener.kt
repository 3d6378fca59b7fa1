/*
 * Applies a radio button choice to the map's network filter: it reads the OperatorNetwork tag of
 * the checked button and stores its networkId in the filter settings.
 */
package app.coverage.map.ui

import android.widget.RadioButton
import android.widget.RadioGroup
import app.coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

class NetworkFilterCheckListener(
  private val fragment: CoverageMapFragment,
  private val operatorFilter: CoverageMapFilterSettings
) : RadioGroup.OnCheckedChangeListener {

  override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
    // RadioGroup reports -1 when the selection is cleared; there is then no button to look up.
    if (checkedId == -1) return
    val checkedButton: RadioButton = group.findViewById(checkedId)
    val tag = checkedButton.tag as OperatorNetwork?
    "showNetworkFiltersDialog() OnCheckedChangeListener: tag = $tag, checkedId = $checkedId"
    // A button with no tag changes nothing.
    if (tag != null) {
      // The new id is stored before the view model is told to update the filter.
      operatorFilter.selectedNetworkId = tag.networkId
      fragment.coverageMapViewModel.updateNetworkFilter()
    }
  }
}
