/*
 * Holds two thread-safe flags, both false at start, for balanced-power mode and location being
 * enabled, plus a toString for debugging.
 */
package app.measurement.collect;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationPowerSettings {
	public AtomicBoolean mBalancePowerEnabled = new AtomicBoolean(false);
	public AtomicBoolean mLocationEnabled = new AtomicBoolean(false);

	@Override
	public String toString() {
		return "LocationSettings{" +
				"mBalancePowerEnabled=" + mBalancePowerEnabled +
				", mLocationEnabled=" + mLocationEnabled +
				'}';
	}

}
