package core.collection.sdk.schedules;

/**
 * Something that watches for an event and can be started and stopped: an event's monitor.
 */
public interface DialogHost {

    void startMonitoring();

    void stopMonitoring();
}
