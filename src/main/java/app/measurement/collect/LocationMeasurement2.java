/*
 * Waits up to two seconds for a location fix and, on finishing, turns the current location state
 * into schedule events. perform registers this object with the provider picked by getFusedProvider
 * and starts a timeout. retrieveResult then runs either when the timer fires or earlier from
 * onLocation, once a fix is accurate and recent enough. Finishing unregisters the listener and,
 * when MeasurementGate is enabled, reports recent-location events through RoutineService. When
 * SensorState is active, it also records and reports a significant change once the fix has moved
 * more than 30 metres and at least 1500000 ms have passed since the last recorded change.
 */
package app.measurement.collect;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.device.DeviceState;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.util.PrefStore;
import core.collection.sdk.schedules.monitors.LocationState;
import core.collection.sdk.schedules.monitors.MeasurementGate;
import core.collection.sdk.schedules.monitors.ScanGate;
import core.collection.sdk.schedules.monitors.SensorState;
import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.LocationMeasurementResult;
import com.raltatia.datacollection.routines.RoutineService;
import com.raltatia.datacollection.schedules.ScheduleManager;
import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;
import app.sdk.results.MeasurementResult;

import java.util.Timer;
import java.util.TimerTask;

public class LocationMeasurement2 extends FinishListenerBase implements ResultMeasurement, LocationReceiver {
    /**
     * The timer is created per perform; retrieveResult cancels it, so an early finish stops the
     * pending timeout.
     */
    public transient Timer mTimer;
    public LocationMeasurementResult result = new LocationMeasurementResult();

    @Override
    public int getTimeRequired() {
        // Matches the 2000 ms timeout scheduled in perform.
        return 2000;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        hashCode();
        getFusedProvider().addListener(this);

        mTimer = new Timer();

        // The timeout finishes the measurement even when no acceptable fix arrives.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                retrieveResult();
            }
        }, 2000);
    }

    /**
     * Returns the shared FusedLocationProvider unless the config flag
     * fused_location_provider_enabled is false (absent counts as true), in which case the shared
     * passive provider is returned.
     */
    public final LocationProvider getFusedProvider() {
        AppConfig config = ConfigHolder.getInstance().config;
        if (config.settings.optBoolean("fused_location_provider_enabled", true)) {
            Context context = app.sdk.helpers.AppContextHolder.appContext;
            PrefStore prefStore = PrefStore.Holder.INSTANCE;
            DeviceState deviceState = DeviceState.Holder.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
            // the shared fused provider is wired up on first use only
            if (fusedProvider.locationClient == null) {
                fusedProvider.deviceState = deviceState;
                fusedProvider.locationSettings = new LocationUsabilitySettings();
                fusedProvider.locationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.settings = prefStore;
                fusedProvider.source = config;
                // lastResult is seeded from the location stored in PrefStore.
                fusedProvider.lastResult = prefStore.getLastLocation();
                fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                // init runs only after every field above has been assigned.
                fusedProvider.init();
            }
            return fusedProvider;
        }

        return PassiveLocationProvider.Holder.INSTANCE;
    }

    @Override
    public MeasurementResult retrieveResult() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        getFusedProvider().removeListener(this);

        if (MeasurementGate.enabled) {

	        RecentLocationMeasurement recentLocationMeasurement = new RecentLocationMeasurement();
	        // A placeholder instruction of class EMPTY is created on first need and reused by
	        // later runs.
	        if (MeasurementInstruction.shared == null) {
		        MeasurementInstruction.shared =
				        new MeasurementInstruction("empty", MeasurementManager.MeasurementClass.EMPTY, false);
	        }
	        recentLocationMeasurement.perform(MeasurementInstruction.shared);
		    EventResult result1 = (EventResult) recentLocationMeasurement.retrieveResult();
		    // HAS_RECENT_LOCATION is reported at most once while ScanGate.sent stays true;
		    // LACKS_RECENT_LOCATION is reported on every finish while the LocationState flag is
		    // set.
		    if (result1.getScheduleEvents() == ScheduleManagerEvents.HAS_RECENT_LOCATION) {
			    if (!ScanGate.sent && ScanGate.enabled) {
				    ScanGate.sent = true;
				    RoutineService.reportEvent(ScheduleManager.Event.HAS_RECENT_LOCATION);
			    }
            }
            else {
			    if (LocationState.lacksRecentLocation.get()) {
				    RoutineService.reportEvent(ScheduleManager.Event.LACKS_RECENT_LOCATION);
			    }
            }
		}

		if (SensorState.active.get()) {
			LocationProvider locationProvider = getFusedProvider();

			TimeFixedLocation location = locationProvider.getLocation();

			if (location != null) {
				long now = System.currentTimeMillis();

				double latitude = location.mLatitude;
				double longitude = location.mLongitude;
				PrefStore prefStore = PrefStore.Holder.INSTANCE;

				// The stored coordinates are compared with the new fix; Location.distanceBetween
				// writes the distance in metres into result[0].
				double lastLocationLat = prefStore.getDouble("pref_significant_change_last_lat");
				double lastLocationLon = prefStore.getDouble("pref_significant_change_last_lng");

				float[] result = new float[1];

				Location.distanceBetween(latitude, longitude, lastLocationLat, lastLocationLon, result);
				float mLocationDistanceTravelledMeters = result[0];

				// For example, a move of 45 m passes, while exactly 30 m does not.
				boolean sufficientlyFarAway = mLocationDistanceTravelledMeters > 30.0F;

				// Both reads come from the oscontribution preferences. The first test rejects a
				// stored time later than now, and the second needs 1500000 ms (25 minutes) since
				// it, so a change recorded 20 minutes ago fails. With no stored time, the default
				// of 0 lets the first change through.
				boolean sufficientTimeHasPassed = now >= app.sdk.helpers.AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
						.getLong("pref_significant_change_last_time", 0L) &&
						(now - app.sdk.helpers.AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE)
								.getLong("pref_significant_change_last_time", 0L)) >= 1500000L;

				if (sufficientlyFarAway && sufficientTimeHasPassed) {

					SharedPreferences mSharedPreferences =
							app.sdk.helpers.AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = mSharedPreferences.edit();

					// The coordinates are stored as the raw bits of each double in long entries.
					editor.putLong("pref_significant_change_last_lat", Double.doubleToLongBits(latitude));
					editor.putLong("pref_significant_change_last_lng", Double.doubleToLongBits(longitude));
					editor.apply();

					SharedPreferences p = app.sdk.helpers.AppContextHolder.appContext.getSharedPreferences("oscontribution", Context.MODE_PRIVATE);
					// The time is written after the coordinates, so the next check measures both
					// distance and time from this change.
					p.edit().putLong("pref_significant_change_last_time", now).apply();

					RoutineService.reportEvent(ScheduleManager.Event.SIGNIFICANT_LOCATION_AND_TIME_CHANGE);
				}
			}
        }

        notifyFinished();

        return result;
    }

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.LOCATION;
    }

    @Override
    public void onLocation(TimeFixedLocation newLocation) {
        String msg = "onLocationChanged() called with: " +
                "newLocation = [" + newLocation + "]";
        AppConfig appConfig = ConfigHolder.getInstance().config;
        long locationAgeTimeoutNs = appConfig.getLocationAgeLimit();
        // isAccurateRecentLocation decides whether the fix is accurate and fresh enough to end the measurement early.
        if (app.sdk.helpers.AppContextHolder.isAccurateRecentLocation(newLocation, appConfig.getAccuracyThreshold(), locationAgeTimeoutNs)) {
            // An accepted fix finishes the measurement early, which also cancels the timeout.
            retrieveResult();
        }
    }
}
