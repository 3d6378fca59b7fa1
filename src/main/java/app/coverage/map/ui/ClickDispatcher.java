/*
 * Forwards every click to the owning fragment's coverage map view model as a Back event.
 */
package app.coverage.map.ui;

import android.view.View;

import app.coveragemap.presentation.CoverageMapEvent;

/**
 * Dispatches button click to the coverage map view model
 */
public final class ClickDispatcher implements View.OnClickListener {

  public final CoverageMapFragment owner;

  public ClickDispatcher(CoverageMapFragment owner) {
    this.owner = owner;
  }

  /**
   * The clicked view is ignored, so every attached view sends the same event.
   */
  @Override public void onClick(View view) {
    owner.getCoverageMapViewModel().onEvent(CoverageMapEvent.Back.INSTANCE);
  }
}
