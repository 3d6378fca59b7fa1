package app.upload;

import app.apikey.ApiKeyProvider;
import sdk.settings.AppSettings;

/**
 * SendRunnable casts measurementConfig to DeviceInfoProvider.
 */
public class SendRequest {
    public ApiKeyProvider measurementConfig;
    public AppSettings measurementSource;

    public SendRequest(ApiKeyProvider config, AppSettings settings) {
        this.measurementConfig = config;
        this.measurementSource = settings;
    }
}
