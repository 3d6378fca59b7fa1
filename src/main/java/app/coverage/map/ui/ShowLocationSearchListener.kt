/*
 * Shows and enables the location search card once an animation ends.
 */
package app.coverage.map.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import meteor.test.and.grade.internet.connection.speed.SearchCardView
import meteor.test.and.grade.internet.connection.speed.R

class ShowLocationSearchListener(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    (fragment.findCachedViewById(R.id.locationSearchView) as SearchCardView).visibility = View.VISIBLE
    (fragment.findCachedViewById(R.id.locationSearchView) as SearchCardView).isEnabled = true
  }
}
