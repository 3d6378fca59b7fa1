/*
 * Reports the device location as one row of database values, using a location provider chosen from
 * app configuration. getLocationProvider returns the shared fused provider, setting it up on first
 * use, or returns the passive provider when the configuration flag is off; fillContentValues and
 * getLocation both go through it. For each column, fillContentValues fetches the provider again
 * and, except for LOC_ENABLED, the current location. When no location is available, every location
 * column is written as null.
 */
package com.raltatia.datacollection.measurements.base;

import android.content.ContentValues;
import android.content.Context;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.io.Serializable;
import java.sql.Time;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.collect.FusedLocationCallback;
import app.measurement.collect.FusedLocationProvider;
import app.measurement.collect.LocationProvider;
import app.measurement.collect.LocationUsabilitySettings;
import app.measurement.collect.PassiveLocationProvider;
import app.measurement.collect.TimeFixedLocation;
import app.util.PrefStore;
import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

public class LocationMeasurementResult implements MeasurementResult, Serializable {
    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /**
     * Column keys are the constant names; the constants carry differing version-added values.
     */
    public enum SaveableField implements DbField {
        LOC_ACCURACY(3000000, Float.class),
        LOC_AGE(3000000, Integer.class),
        ALTITUDE(3000000, Float.class),
        LOC_BEARING(3000000, Float.class),
        LOC_SPEED(3000000, Float.class),
        LATITUDE(3000000, Double.class),
        LONGITUDE(3000000, Double.class),
        LOC_PROVIDER(3000000, String.class),
        LOC_SAT(3000000, Integer.class),
        LOC_ENABLED(3008000, Boolean.class),
        LOC_MOCKING_ENABLED(3009000, Boolean.class),
        LOC_TIME(3072000, Time.class);

        public final Class type;
        public final int version;

        SaveableField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    /**
     * Goes through getLocationProvider, so a call can trigger the one-time fused provider setup.
     */
    public TimeFixedLocation getLocation() {
        return getLocationProvider().getLocation();
    }

    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        for (SaveableField field : SaveableField.values()) {
            String key = field.getName();
            Object toSave = null;

            // The provider, and below it the location, are fetched again for each of the twelve
            // columns, so the values in one row come from separate getLocation calls.
            LocationProvider provider = getLocationProvider();
            // LOC_ENABLED is read from the provider even when there is no location, so it can be
            // non-null in a row where every other column is null.
            if (field == SaveableField.LOC_ENABLED) {
                toSave = provider.isEnabled();
            } else {
                TimeFixedLocation location = provider.getLocation();
                if (location != null) {
                    switch (field) {
                        case LOC_ACCURACY:
                            // Non-positive readings are treated as absent: accuracy 0.0 saves null
                            // and 12.0 saves 12.0. Altitude, bearing, speed and satellite count
                            // follow the same rule, so an altitude of -12.5 is also saved as null.
                            toSave = location.mAccuracy > 0.0f ? location.mAccuracy : null;
                            break;
                        case LOC_AGE:
                            // Age is computed against the configured time source, not taken from a
                            // location field directly.
                            toSave = AppContextHolder.calculateLocationAge(
                                    location,
                                    ConfigHolder.getInstance().config.getTimeSource()
                            );
                            break;
                        case ALTITUDE:
                            toSave = location.mAltitude > 0.0 ? location.mAltitude : null;
                            break;
                        case LOC_BEARING:
                            toSave = location.mBearing > 0.0f ? location.mBearing : null;
                            break;
                        case LOC_SPEED:
                            toSave = location.mSpeed > 0.0f ? location.mSpeed : null;
                            break;
                        case LATITUDE:
                            // Latitude and longitude have no such filter, so 0.0 is saved as a
                            // coordinate.
                            toSave = location.mLatitude;
                            break;
                        case LONGITUDE:
                            toSave = location.mLongitude;
                            break;
                        case LOC_PROVIDER:
                            toSave = location.mProvider;
                            break;
                        case LOC_SAT:
                            toSave = location.mSatelliteCount > 0 ? location.mSatelliteCount : null;
                            break;
                        case LOC_MOCKING_ENABLED:
                            toSave = location.mIsFromMockProvider;
                            break;
                        case LOC_TIME:
                            toSave = location.mTimeMillis;
                            break;
                    }
                }
            }
            AppContextHolder.putValue(cv, key, toSave);
        }
        return cv;
    }

    public final LocationProvider getLocationProvider() {
        AppConfig appConfig = ConfigHolder.getInstance().config;
        LocationProvider provider;

        // The flag is read with a default of true, so the fused provider is used unless the
        // configuration sets it to false.
        if (appConfig.settings.optBoolean("fused_location_provider_enabled", true)) {
            Context context = AppContextHolder.appContext;
            PrefStore prefStore = PrefStore.Holder.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
            provider = fusedProvider;
            // the shared fused provider is set up on first use only
            if (fusedProvider.locationClient == null) {
                // Dependencies are assigned before init() so that init sees them; locationClient
                // is set inside this block, which stops a later call from repeating the setup.
                fusedProvider.deviceState = DeviceState.Holder.INSTANCE;
                fusedProvider.locationSettings = new LocationUsabilitySettings();
                fusedProvider.locationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.settings = prefStore;
                fusedProvider.source = appConfig;
                // Seeds the provider with the last location held in the preference store.
                fusedProvider.lastResult = prefStore.getLastLocation();
                fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                fusedProvider.init();
            }
        } else {
            // The passive provider is returned as is, with no setup step here.
            provider = PassiveLocationProvider.Holder.INSTANCE;
        }

        return provider;
    }
}
