package app.config;

import org.json.JSONObject;

import sdk.settings.AppSettings;

/**
 * The downloaded SDK config ("default_config.json"). Every key is read with a default, so an empty
 * config is valid.
 */
public class AppConfig implements AppSettings {

    public final SafeJson settings;

    public final SafeJson reflectionConfig;

    public AppConfig(JSONObject json) {
        this.settings = new SafeJson(json);
        this.reflectionConfig = new SafeJson(settings.optJsonObject("reflection_config"));
    }

    /** 0: no fresh cell scan; 2: scan on the cell-scan executor; any other value: on the collector's. */
    public int getCellScanMode() {
        return settings.json.optInt("cell_scan_mode", 1);
    }

    /** How a fix's age is measured: 1 by wall clock, any other value by elapsed realtime. */
    public int getTimeSource() {
        return settings.json.optInt("location_age_method", 0);
    }

    public long getLocationAgeLimit() {
        return settings.json.optLong("location_age_limit_ms", 30000L);
    }

    public float getAccuracyThreshold() {
        return (float) settings.json.optDouble("location_accuracy_threshold", 50.0);
    }

    public boolean isCellInfoEnabled() {
        return settings.optBoolean("cell_info_enabled", true);
    }

    public boolean isServiceStateEnabled() {
        return settings.optBoolean("service_state_enabled", true);
    }
}
