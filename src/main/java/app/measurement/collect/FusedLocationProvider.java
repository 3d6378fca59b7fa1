package app.measurement.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.SettingsClient;

import app.config.ConfigHolder;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;

/**
 * The shared fused location provider: while a receiver is registered it asks the fused client for
 * updates (built from the config by createLocationRequest) and hands each fix on to the
 * receivers. Its collaborators are set by the first caller, which then calls init().
 */
public class FusedLocationProvider extends LocationMeasurement {
    public static class Holder {
        public static final FusedLocationProvider INSTANCE = new FusedLocationProvider();
    }

    public FusedLocationProviderClient locationClient;
    public SettingsClient settingsClient;
    public DeviceState deviceState;
    public LocationUsabilitySettings locationSettings;
    public LocationCallback locationCallback;

    public FusedLocationProvider() {
        super(ConfigHolder.getInstance().config, PrefStore.Holder.INSTANCE);
    }

    /**
     * Starts the thread the updates arrive on and asks for the client's last location.
     */
    @SuppressLint("MissingPermission")
    public void init() {
        handlerThread = new HandlerThread("fused-location");
        handlerThread.start();
        isEnabled();
        if (deviceState.hasLocationPermission()) {
            locationClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null && lastResult == null) {
                    lastResult = new TimeFixedLocation(location);
                }
            });
        }
    }

    /**
     * Called by the callback with each new fix.
     */
    public void onLocationResult(TimeFixedLocation location) {
        lastUpdate = System.currentTimeMillis();
        lastResult = location;
        notifyListeners();
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void addListener(LocationReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        // Without the permission no updates are asked for; the last location stays as it is.
        if (listeners.size() == 1 && deviceState.hasLocationPermission()) {
            LocationRequest request = createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationClient.requestLocationUpdates(request, locationCallback, handlerThread.getLooper());
        }
    }

    @Override
    public synchronized void removeListener(LocationReceiver listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            locationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public boolean isEnabled() {
        LocationManager manager = (LocationManager) AppContextHolder.appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locationSettings.mIsGpsUsable.set(gps);
        locationSettings.mIsNetworkUsable.set(network);
        locationSettings.mLocationEnabled.set(gps || network);
        return gps || network;
    }

    @Override
    public TimeFixedLocation getLocation() {
        return lastResult;
    }
}
