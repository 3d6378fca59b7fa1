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
import app.device.DeviceChecker;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;

public class EventResult implements MeasurementResult {

    public AppSettings config = ConfigHolder.getInstance().config;

    public EventResult() {
    }

    /**
     * Uses the fused provider when the "fused_location_provider_enabled" flag is set or missing,
     * since it defaults to true. Otherwise uses the passive one. Reports whether the last location
     * is recent.
     */
    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        AppConfig appConfig = ConfigHolder.getInstance().config;
        LocationProvider provider;
        if (appConfig.settings.optBoolean("fused_location_provider_enabled", true)) {
            Context context = AppContextHolder.appContext;
            PrefStore prefStore = PrefStore.Holder.INSTANCE;
            DeviceChecker checker = DeviceChecker.InstanceHolder.instance;
            FusedLocationProvider fusedProvider = FusedLocationProvider.InstanceHolder.instance;
            provider = fusedProvider;
            // First use: set up the fused provider before asking it for a location
            if (fusedProvider.fusedClient == null) {
                fusedProvider.checker = checker;
                fusedProvider.requestFactory = new LocationRequestFactory();
                fusedProvider.fusedClient = LocationServices.getFusedLocationProviderClient(context);
                fusedProvider.settingsClient = new SettingsClient(context);
                fusedProvider.prefStore = prefStore;
                fusedProvider.config = appConfig;
                fusedProvider.state = prefStore.getLastLocation();
                fusedProvider.locationCallback = new FusedLocationCallback(fusedProvider);
                // Called last, once every collaborator above has been assigned.
                fusedProvider.initialise();
            }
        } else {
            provider = PassiveLocationProvider.InstanceHolder.instance;
        }

        TimeFixedLocation lastKnownLocation = provider.getLocation();

        String transform =
                "getCorrespondingEvent() last known location: " + lastKnownLocation;

        // Age and distance limits come from the config field read at construction, not from
        // appConfig fetched in this call.
        return AppContextHolder.isRecentLocation(
                lastKnownLocation, ((AppConfig) config).getMaxAgeMillis(), ((AppConfig) config).getMaxDistance())
                ? ScheduleManagerEvents.HAS_RECENT_LOCATION
                : ScheduleManagerEvents.LACKS_RECENT_LOCATION;
    }

    @Override
    public ContentValues fillContentValues(ContentValues values) {
        return values;
    }
}
