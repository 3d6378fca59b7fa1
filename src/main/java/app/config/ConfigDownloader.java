package app.config;

import android.content.Context;

import com.raltatia.datacollection.measurements.invariable.Installation;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.apikey.DeviceInfoProvider;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Downloads the SDK config with a GET to "android/v3/config" under the client key's API endpoint.
 * The pair holds the ETag (first) and Last-Modified (second) of an earlier download; when set they
 * make the request conditional, so the server may answer 304.
 */
public class ConfigDownloader implements ConfigSource {

    public final Context context;
    public final DeviceInfoProvider apiKeyProvider;
    public final StringPair settings;
    public final Installation installation;

    public ConfigDownloader(Context context, DeviceInfoProvider apiKeyProvider, StringPair settings,
                            Installation installation) {
        this.context = context;
        this.apiKeyProvider = apiKeyProvider;
        this.settings = settings;
        this.installation = installation;
    }

    /** A key without an API endpoint gives a NullPointerException, which ConfigLoader counts as failed. */
    public ResponseWrapper fetchResponse() throws IOException {
        HttpUrl url = HttpUrl.get(apiKeyProvider.apiEndpoint).newBuilder()
                .addPathSegments("android/v3/config")
                .addQueryParameter("package_name", context.getPackageName())
                .addQueryParameter("device_id_time",
                        installation.getInvariantValue(Installation.Invariant.DEVICE_ID_TIME))
                .build();
        Request.Builder builder = new Request.Builder().url(url).get()
                .header("Accept", "application/json")
                .header("X-CLIENT-ID", apiKeyProvider.clientId);
        if (settings.first != null) {
            builder.header("If-None-Match", settings.first);
        }
        if (settings.second != null) {
            builder.header("If-Modified-Since", settings.second);
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return new ResponseWrapper(client.newCall(builder.build()).execute());
    }
}
