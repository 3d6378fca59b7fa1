/*
 * Hides the location search button after an animation finishes.
 */
package app.coverage.map.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import meteor.test.and.grade.internet.connection.speed.R

class HideLocationButtonListener(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {

  /**
   * The button stays visible while the animation runs, then GONE takes it out of layout as well as
   * out of sight.
   */
  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    (fragment.findCachedViewById(R.id.locationSearchButton) as FloatingActionButton).visibility =
      View.GONE
  }
}
