package app.config;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

import app.measurement.contracts.Measurement;
import app.sdk.helpers.AppContextHolder;
import com.raltatia.datacollection.measurements.MeasurementManager;
import sdk.core.model.ProviderRecord;

/**
 * Holds the SDK config last written to "default_config.json" by ConfigLoader.
 */
public class ConfigHolder {

    private static ConfigHolder instance;

    /**
     * The video tests by the name a provider record runs them under (the record's name, and its
     * provider for the routines' video tests).
     */
    public static final Map<Measurement, String> videoTestNames = new LinkedHashMap<>();

    static {
        videoTestNames.put(MeasurementManager.MeasurementClass.CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST, "youtube");
        videoTestNames.put(MeasurementManager.MeasurementClass.CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST, "raltatia");
        videoTestNames.put(MeasurementManager.MeasurementClass.CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST, "facebook");
        videoTestNames.put(MeasurementManager.MeasurementClass.CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST, "netflix");
    }

    public volatile AppConfig config = new AppConfig(new JSONObject());

    /** The first call loads the stored config, if there is one. */
    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
            instance.update();
        }
        return instance;
    }

    /** Reloads the stored config; a missing or unreadable file keeps the current one. */
    public void update() {
        File file = new File(AppContextHolder.appContext.getFilesDir(), "default_config.json");
        try (Scanner scanner = new Scanner(file, "UTF-8")) {
            config = new AppConfig(new JSONObject(scanner.useDelimiter("\\A").next()));
        } catch (Exception ignored) {
        }
    }

    /** Whether a UDP test follows a background speed test ("udp_after_speed_enabled", off by default). */
    public boolean isEnabled() {
        return config.settings.optBoolean("udp_after_speed_enabled", false);
    }

    /** The id of the video provider the config names ("video_provider"); "" if none. */
    public String getKey() {
        return config.settings.optString("video_provider", "");
    }

    /**
     * The provider's record from the config's "video_providers" ({id: {name, provider, url}}): the
     * test name it runs under, the provider's name and its resource; null if the id is not there.
     */
    public ProviderRecord getRecord(String key) {
        JSONObject record = config.settings.optJsonObject("video_providers").optJSONObject(key);
        if (record == null) {
            return null;
        }
        return new ProviderRecord(record.optString("name"), record.optString("provider"), record.optString("url"));
    }
}
