package app.measurement.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.config.ConfigHolder;
import app.device.DeviceState;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;

/**
 * The location provider used when the config turns the fused one off: it only listens to the
 * fixes other apps ask for (LocationManager's passive provider).
 */
public class PassiveLocationProvider extends LocationMeasurement implements LocationListener {
    public static class Holder {
        public static final PassiveLocationProvider INSTANCE = new PassiveLocationProvider();
    }

    public PassiveLocationProvider() {
        super(ConfigHolder.getInstance().config, PrefStore.Holder.INSTANCE);
    }

    public LocationManager getManager() {
        return (LocationManager) AppContextHolder.appContext.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    @Override
    public synchronized void addListener(LocationReceiver listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (listeners.size() == 1 && DeviceState.Holder.INSTANCE.hasLocationPermission()) {
            getManager().requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
        }
    }

    @Override
    public synchronized void removeListener(LocationReceiver listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            getManager().removeUpdates(this);
        }
    }

    @Override
    public boolean isEnabled() {
        return getManager().isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
    }

    @SuppressLint("MissingPermission")
    @Override
    public TimeFixedLocation getLocation() {
        if (lastResult == null && DeviceState.Holder.INSTANCE.hasLocationPermission()) {
            Location location = getManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (location != null) {
                lastResult = new TimeFixedLocation(location);
            }
        }
        return lastResult;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastUpdate = System.currentTimeMillis();
        lastResult = new TimeFixedLocation(location);
        notifyListeners();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
