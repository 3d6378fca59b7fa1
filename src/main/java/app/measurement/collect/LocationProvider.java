/*
 * Location source contract: add or remove LocationReceiver listeners, report enabled state, return
 * a TimeFixedLocation.
 */
package app.measurement.collect;

public interface LocationProvider {
    void addListener(LocationReceiver listener);
    void removeListener(LocationReceiver listener);
    boolean isEnabled();
    TimeFixedLocation getLocation();
}
