/*
 * Callback interface whose one method takes a TimeFixedLocation.
 */
package app.measurement.collect;

public interface LocationReceiver {
    void onLocation(TimeFixedLocation location);
}
