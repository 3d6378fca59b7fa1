package core.collection.sdk.schedules;

/**
 * Marks the monitors driven by time (alarms, jobs, timers) rather than by device events.
 */
public interface TimeBasedTrigger {
}
