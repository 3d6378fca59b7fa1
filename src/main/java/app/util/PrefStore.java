package app.util;

import android.content.SharedPreferences;
import android.location.Location;

import app.measurement.collect.TimeFixedLocation;
import app.sdk.helpers.AppContextHolder;

/**
 * The SDK's own preferences file, "oscontribution".
 */
public class PrefStore {

    public static final class Holder {
        public static final PrefStore INSTANCE = new PrefStore();
    }

    public SharedPreferences getPreferences() {
        return AppContextHolder.appContext.getSharedPreferences("oscontribution", 0);
    }

    /** When the SDK config was last downloaded; 0 if never. */
    public long getConfigDownloadTime() {
        return getPreferences().getLong("config_download_time", 0L);
    }

    /** A double stored as its raw long bits; 0 if absent. */
    public double getDouble(String key) {
        return Double.longBitsToDouble(getPreferences().getLong(key, 0L));
    }

    /** The location last stored on a significant change, or null if none was stored. */
    public TimeFixedLocation getLastLocation() {
        long time = getPreferences().getLong("pref_significant_change_last_time", 0L);
        if (time == 0L) {
            return null;
        }
        Location location = new Location("oscontribution");
        location.setLatitude(getDouble("pref_significant_change_last_lat"));
        location.setLongitude(getDouble("pref_significant_change_last_lng"));
        location.setTime(time);
        return new TimeFixedLocation(location);
    }
}
