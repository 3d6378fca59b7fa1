package app.measurement.sdk.internal.core.monitor;

/**
 * One tracker for the test threads.
 */
public class ThreadTracker {
    public static class Holder {
        public static final ThreadTracker INSTANCE = new ThreadTracker();
    }
}
