package app.ui;

/** Receives the speed-test figures UiUpdateReporter makes at each state change. */
public interface SpeedTestUiListener {
}
