/*
 * A callback that receives a delay in milliseconds; SignificantMotionMeasurement2 calls it with
 * 2000 on each trigger.
 */
package app.measurement.collect;

public interface TimedCallback {
	void onDelay(long delay);
}
