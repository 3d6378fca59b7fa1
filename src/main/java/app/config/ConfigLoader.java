/*
 * Downloads the remote configuration at most once a day and stores it as default_config.json in
 * the app's files directory. fetch builds a ConfigDownloader from the stored key data and hands it
 * to fetchWith. fetchWith checks the last download time, runs the request, writes the body, then
 * records the time and notifies the ConfigHolder. It is synchronized on the single instance. The
 * result codes are 1 saved, 2 unchanged, -1 request failure, -2 too early, -3 no context and -4
 * write failure.
 */
package app.config;

import android.content.Context;

import app.apikey.DeviceInfoProvider;
import app.sdk.helpers.AppContextHolder;
import app.util.PrefStore;
import sdk.data.collection.util.SendUtils;
import com.raltatia.datacollection.configurations.ConfigResponse;
import com.raltatia.datacollection.measurements.invariable.Installation;

import java.io.IOException;
import java.io.UncheckedIOException;

public class ConfigLoader {

    /**
     * Race-free lazy-init singleton
     */
    public static class ConfigLoaderHolder {
        public static final ConfigLoader instance = new ConfigLoader();
    }

    private ConfigLoader() { }

    public ConfigResponse fetch(Context context, ConfigHolder holder) {
        DeviceInfoProvider apiKeyProvider = DeviceInfoProvider.load(PrefStore.Holder.INSTANCE);
        StringPair settings = new StringPair();

        ConfigSource source = new ConfigDownloader(
                context.getApplicationContext(),
                apiKeyProvider,
                settings,
                Installation.getInstance()
        );

        PrefStore prefStore = PrefStore.Holder.INSTANCE;

        return fetchWith(context.getApplicationContext(), source, holder, prefStore);
    }

    public synchronized ConfigResponse fetchWith(
        Context context,
        ConfigSource source,
        ConfigHolder holder,
        PrefStore prefStore) {

        if (context == null) {
            return new ConfigResponse(-3);
        }

        long now = System.currentTimeMillis();
        // The config is downloaded at most once a day
        long nextFetchTime = prefStore.getConfigDownloadTime() + 86400000L;

        // At the exact boundary the fetch is still refused: a last download at 1,000 ms gives
        // nextFetchTime 86,401,000, so now must reach 86,401,001.
        if (!(nextFetchTime < now)) {
            return new ConfigResponse(-2);
        }

        String filePath = context.getFilesDir().getAbsolutePath() + '/' + "default_config.json";

        // source must be a ConfigDownloader; any other ConfigSource throws a ClassCastException
        // here, which the catch below does not cover.
        ConfigDownloader configDownloader = (ConfigDownloader) source;

        try {
            ResponseWrapper responseWrapper = configDownloader.fetchResponse();

            if (!responseWrapper.response.isSuccessful()) {
                // A 304 restarts the one-day wait and returns 2, keeping the stored file.
                if (responseWrapper.response.code() == 304) {
                    saveDownloadTime();
                    return new ConfigResponse(2);
                }
                // Other failures leave the download time unchanged, so the next call tries again
                // at once.
                return new ConfigResponse(-1);
            }

            String responseString = responseWrapper.readBody();
            // The old file is removed only once a new config has been downloaded.
            SendUtils.deleteFile(filePath);
            if (!SendUtils.writeFile(context, "default_config.json", responseString)) {
                // By this point the old file is already deleted and no time has been saved, so the
                // next call retries.
                return new ConfigResponse(-4);
            }

            saveDownloadTime();
            holder.update();
            return new ConfigResponse(1);
        } catch (IllegalStateException | IOException | UncheckedIOException | NullPointerException exc) {
            return new ConfigResponse(-1);
        }
    }

    /**
     * Writes the current time to the "oscontribution" preferences through the global app context,
     * not a passed one; apply() saves asynchronously.
     */
    public void saveDownloadTime() {
        long now = System.currentTimeMillis();
        AppContextHolder.appContext
            .getSharedPreferences("oscontribution", 0)
            .edit()
            .putLong("config_download_time", now)
            .apply();
    }
}
