/*
 * A measurement result that carries no columns and only tells the scheduler whether a recent
 * location is known. getScheduleEvents picks the fused or the passive location provider from a
 * config flag and sets up the fused provider on its first use. It then reads the provider's
 * location and maps its recency to HAS_RECENT_LOCATION or LACKS_RECENT_LOCATION.
 */
package app.measurement.collect;

import android.content.ContentValues;
import android.content.Context;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.SettingsClient;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.sdk.results.MeasurementResult;
import sdk.settings.AppSettings;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;

public class EventResult implements MeasurementResult {

    /**
     * Taken from the config holder once per instance; the recency check casts it to AppConfig.
     */
    public AppSettings config = ConfigHolder.getInstance().config;

    public EventResult() {
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        AppConfig appConfig = ConfigHolder.getInstance().config;
        LocationProvider provider;
        // The fused provider is used unless the settings set this flag to false; a missing key
        // counts as true.
        if (appConfig.settings.optBoolean("fused_location_provider_enabled", true)) {
            Context context = AppContextHolder.appContext;
            PrefStore prefStore = PrefStore.Holder.INSTANCE;
            DeviceState checker = DeviceState.Holder.INSTANCE;
            FusedLocationProvider fusedProvider = FusedLocationProvider.Holder.INSTANCE;
            provider = fusedProvider;
            // First use: set up the fused provider before asking it for a location
            if (fusedProvider.locationClient == null) {
                fusedProvider.deviceState = checker;
                fusedProvider.locationSettings = new LocationUsabilitySettings();
                fusedProvider.locationClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.settings = prefStore;
                fusedProvider.source = appConfig;
                // Seeded with the location last saved in preferences.
                fusedProvider.lastResult = prefStore.getLastLocation();
                fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                fusedProvider.init();
            }
        } else {
            // When the flag is false, the passive provider singleton is used as it is, with no
            // setup here.
            provider = PassiveLocationProvider.Holder.INSTANCE;
        }

        TimeFixedLocation lastKnownLocation = provider.getLocation();

        String transform =
                "getCorrespondingEvent() last known location: " + lastKnownLocation;

        // The age method and limit come from the config field read at construction, not from
        // appConfig fetched in this call.
        return AppContextHolder.isRecentLocation(
                lastKnownLocation, ((AppConfig) config).getTimeSource(), ((AppConfig) config).getLocationAgeLimit())
                ? ScheduleManagerEvents.HAS_RECENT_LOCATION
                : ScheduleManagerEvents.LACKS_RECENT_LOCATION;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        // Adds nothing and returns the same object it was given.
        return values;
    }
}
