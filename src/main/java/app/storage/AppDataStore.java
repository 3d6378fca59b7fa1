package app.storage;

import app.measurement.sdk.internal.core.device.DeviceInfo;

/**
 * The app's store of device facts for the speed test.
 */
public class AppDataStore implements DeviceInfo {
    public static class Holder {
        public static final AppDataStore INSTANCE = new AppDataStore();
    }
}
