package app.measurement.sdk.internal.core.tasks.listener;

/**
 * Receives the events of a running test.
 */
public interface TaskListener {
}
