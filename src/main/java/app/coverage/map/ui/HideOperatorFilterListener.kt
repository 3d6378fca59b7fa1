/*
 * Removes the operator filter card from view after an animation ends.
 */
package app.coverage.map.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R

class HideOperatorFilterListener(private val fragment: CoverageMapFragment) : AnimatorListenerAdapter() {

  override fun onAnimationEnd(animation: Animator) {
    super.onAnimationEnd(animation)
    // Setting GONE here, not when the animation starts, keeps the card on screen for the whole
    // animation.
    fragment.findCachedViewById(R.id.operatorFilterCardView).visibility = View.GONE
  }
}
