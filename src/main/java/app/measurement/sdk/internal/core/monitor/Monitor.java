package app.measurement.sdk.internal.core.monitor;

/**
 * Marks the span of a test on its recorder (MONITOR_START / MONITOR_STOP).
 */
public class Monitor {
    public MonitorCallback callback;
    public boolean running;

    public void start() {
        running = true;
        if (callback != null) {
            callback.onEvent("MONITOR_START");
        }
    }

    public void stop() {
        if (running && callback != null) {
            callback.onEvent("MONITOR_STOP");
        }
        running = false;
    }
}
