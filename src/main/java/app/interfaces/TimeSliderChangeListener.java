package app.interfaces;

/**
 * Marks the screen that the history TimeSlider reports its chosen timeframe to.
 */
public interface TimeSliderChangeListener {
}
