package app.config;

import java.io.File;
import java.util.Scanner;

import org.json.JSONObject;

import app.sdk.helpers.AppContextHolder;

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
}
