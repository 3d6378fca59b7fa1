package app.measurement.sdk.internal.core.monitor;

import app.measurement.sdk.internal.core.tasks.Task;

/**
 * Records the connection a test starts and ends on (MONITOR_START / MONITOR_STOP with the
 * active network's type).
 */
public class Monitor {
    public MonitorCallback callback;
    public boolean running;
    public final ConnectivitySource source;

    public Monitor(ConnectivitySource source) {
        this.source = source;
    }

    public void start() {
        running = true;
        if (callback != null) {
            callback.onEvent("MONITOR_START", new Task.Parameter("CONNECTION", source.getConnectionType()));
        }
    }

    public void stop() {
        if (running && callback != null) {
            callback.onEvent("MONITOR_STOP", new Task.Parameter("CONNECTION", source.getConnectionType()));
        }
        running = false;
    }
}
