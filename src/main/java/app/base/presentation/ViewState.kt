package app.base.presentation

/**
 * Marker for what a view model hands its fragment to render.
 */
interface ViewState
