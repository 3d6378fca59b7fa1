/*
 * Holds three atomic flags, all false until set, for whether location is enabled and whether the
 * GPS and network sources are usable; LocationMeasurement2 gives a new one to the fused provider.
 */
package app.measurement.collect;

import java.util.concurrent.atomic.AtomicBoolean;

public class LocationUsabilitySettings {
	public AtomicBoolean mLocationEnabled = new AtomicBoolean(false);
	public AtomicBoolean mIsGpsUsable = new AtomicBoolean(false);
	public AtomicBoolean mIsNetworkUsable = new AtomicBoolean(false);

	@Override
	public String toString() {
		return "LocationSettings{" +
				", mLocationEnabled=" + mLocationEnabled +
				", mIsGpsUsable=" + mIsGpsUsable +
				", mIsNetworkUsable=" + mIsNetworkUsable +
				'}';
	}
}
