package app.config;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;

import app.sdk.helpers.AppContextHolder;
import sdk.core.model.ProviderRecord;

/**
 * Holds the SDK config last written to "default_config.json" by ConfigLoader.
 */
public class ConfigHolder {

    private static ConfigHolder instance;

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
