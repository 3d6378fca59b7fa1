package reflector.engine.internal;

import android.content.pm.PackageManager;

/**
 * The system features whose presence the runner reports under "featureInfo".
 */
public class SystemFeatures {
    public static final String[] features = new String[] {
        PackageManager.FEATURE_TELEPHONY,
        PackageManager.FEATURE_TELEPHONY_GSM,
        PackageManager.FEATURE_TELEPHONY_CDMA,
        PackageManager.FEATURE_TELEPHONY_EUICC,
        PackageManager.FEATURE_WIFI,
        PackageManager.FEATURE_WIFI_DIRECT,
        PackageManager.FEATURE_BLUETOOTH,
        PackageManager.FEATURE_BLUETOOTH_LE,
        PackageManager.FEATURE_NFC,
        PackageManager.FEATURE_LOCATION,
        PackageManager.FEATURE_LOCATION_GPS,
        PackageManager.FEATURE_LOCATION_NETWORK,
        PackageManager.FEATURE_CAMERA,
        PackageManager.FEATURE_SENSOR_ACCELEROMETER,
        PackageManager.FEATURE_SENSOR_BAROMETER,
        PackageManager.FEATURE_SENSOR_LIGHT,
        PackageManager.FEATURE_SENSOR_PROXIMITY,
        PackageManager.FEATURE_SENSOR_STEP_COUNTER,
        PackageManager.FEATURE_WATCH,
        PackageManager.FEATURE_LEANBACK
    };
}
