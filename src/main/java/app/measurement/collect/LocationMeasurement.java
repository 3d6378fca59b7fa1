/*
 * The constructor seeds lastResult from the location kept in PrefStore, so notifyListeners can
 * deliver a location before any new fix arrives. createLocationRequest reads four optional tuning
 * values from the AppConfig JSON, and each one falls back to a default when it is missing or
 * unreadable. listeners is a CopyOnWriteArrayList, so receivers can be added or removed while
 * notifyListeners iterates.
 */
package app.measurement.collect;

import android.os.HandlerThread;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.config.AppConfig;
import sdk.settings.AppSettings;
import app.util.PrefStore;

/*
 * Base for location providers: builds location requests from the remote config
 * and passes the last location on to the registered listeners.
 */
public abstract class LocationMeasurement implements LocationProvider {

    public long lastUpdate;

    public AppSettings source;
    public HandlerThread handlerThread;
    public PrefStore settings;
    public LocationPowerSettings dispatcher;
    public CopyOnWriteArrayList<LocationReceiver> listeners;
    public TimeFixedLocation lastResult;

    public LocationMeasurement(AppSettings source, PrefStore settings) {
        this.source = source;
        this.settings = settings;
        this.dispatcher = new LocationPowerSettings();

        this.listeners = new CopyOnWriteArrayList<>();

        this.lastResult = this.settings.getLastLocation();
    }

    /**
     * The defaults are an interval of 2000 ms, a fastest interval of 300 ms, an expiration of
     * 10000 ms and one update. source must be an AppConfig, or the cast throws ClassCastException.
     */
    public final LocationRequest createLocationRequest(int priority) {
        LocationRequest mLocationRequest = new LocationRequest();
        JSONObject config = ((AppConfig) source).settings.json;
        long interval = 2000L;
        // Any exception, including a missing key, keeps the default already assigned.
        try {
            interval = config.getLong("location_update_interval_ms");
        } catch (Exception ignored) {
        }
        mLocationRequest.setInterval(interval);
        config = ((AppConfig) source).settings.json;
        long fastestInterval = 300L;
        try {
            fastestInterval = config.getLong("location_update_fastest_interval_ms");
        } catch (Exception ignored) {
        }
        mLocationRequest.setFastestInterval(fastestInterval);
        config = ((AppConfig) source).settings.json;
        long expirationDuration = 10000L;
        try {
            expirationDuration = config.getLong("location_expiration_duration_ms");
        } catch (Exception ignored) {
        }
        // A zero or negative value from config leaves the request's own expiration untouched. The
        // same applies to numUpdates below 1; for example, location_num_updates set to 0 skips
        // setNumUpdates.
        if (expirationDuration > 0) {
            mLocationRequest.setExpirationDuration(expirationDuration);
        }
        config = ((AppConfig) source).settings.json;
        int numUpdates = 1;
        try {
            numUpdates = config.getInt("location_num_updates");
        } catch (Exception ignored) {
        }
        if (numUpdates > 0) {
            mLocationRequest.setNumUpdates(numUpdates);
        }
        mLocationRequest.setPriority(priority);
        return mLocationRequest;
    }

    /**
     * Sends the same lastResult to each receiver. Until a subclass replaces it, this is the value
     * loaded from PrefStore in the constructor.
     */
    public void notifyListeners() {
        for(LocationReceiver receiver : listeners) {
            receiver.onLocation(lastResult);
        }
    }
}
