package sdk.core.config;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.measurement.sdk.internal.core.model.ServerInfo;
import com.raltatia.sdk.current.common.configurations.ServerSelectionMethod;

/**
 * Speed-test settings read from the SDK's remote config. Durations and delays are in ms, data
 * limits in kB (0 = no limit). "speed_servers" is a list of {"name", "url"} base addresses; a
 * server serves url + "/download", url + "/upload" and url + "/ping".
 */
public class SpeedTestConfig {
    public int downloadDataLimit;
    public int uploadDataLimit;
    public int downloadStartDelay;
    public int uploadStartDelay;
    public int mobileDownload = 15000;
    public int wifiDownload = 15000;
    public int backgroundDownload = 7000;
    public int mobileUpload = 15000;
    public int wifiUpload = 15000;
    public int backgroundUpload = 7000;
    public int chunkCount = 4;
    public int uploadChunkCount = 4;
    /** Ping URLs; the latency test pings those from latencyIndex on. */
    public List<String> latencyEndpoints = new ArrayList<>();
    public int latencyIndex;
    public int latencySamples = 10;
    public List<ServerInfo> servers = new ArrayList<>();
    public String defaultServer;
    public ServerSelectionMethod serverSelectionMethod = ServerSelectionMethod.UNKNOWN;
    public int maxLatencyThreshold = 100;

    // A task job's test (SpeedTestConfigMapper): its time limit and the descriptive fields of its
    // config entry, which the tests do not read.
    public long timeoutMs = 15000L;
    public int testId;
    public List<ServerInfo> metadataServers;
    public String testTag;
    public String testType;
    public String testGroup;
    public String testVariant;
    public boolean isVoluntary;
    public boolean overridePing;
    public boolean downloadOverride;
    public boolean latencyOverride;
    public boolean uploadOverride;
    public int unknownNetworkTypeValue;
    public int gprsValue;
    public int edgeValue;
    public int umtsValue;
    public int hsdpaValue;
    public int lteValue;
    public String defaultNetwork;
    public List<ServerInfo> networkServers;
    public int numberOfWorkingUploadStreams;
    public boolean networkOverride;
    public boolean overrideRadio;
    public int schedulerId;

    /** The servers; each one's ping URL (url + "/ping") is a latency endpoint, the first is the default. */
    public List<ServerInfo> getTestServers() {
        return servers;
    }

    public void setTestServers(List<ServerInfo> testServers) {
        servers = testServers == null ? new ArrayList<ServerInfo>() : testServers;
        latencyEndpoints = new ArrayList<>();
        for (ServerInfo server : servers) {
            latencyEndpoints.add(server.url + "/ping");
        }
        defaultServer = servers.isEmpty() ? null : servers.get(0).name;
    }

    /** Pings per latency endpoint. */
    public int getPingCount() {
        return latencySamples;
    }

    public void setPingCount(int pingCount) {
        latencySamples = pingCount;
    }

    /** Download threads. */
    public int getNumberOfDownloads() {
        return chunkCount;
    }

    public void setNumberOfDownloads(int numberOfDownloads) {
        chunkCount = numberOfDownloads;
    }

    /** Upload threads. */
    public int getNumberOfUploads() {
        return uploadChunkCount;
    }

    public void setNumberOfUploads(int numberOfUploads) {
        uploadChunkCount = numberOfUploads;
    }

    public static SpeedTestConfig fromConfig(AppConfig appConfig) {
        JSONObject json = appConfig.settings.json;
        SpeedTestConfig c = new SpeedTestConfig();
        c.downloadDataLimit = json.optInt("speed_download_data_limit", c.downloadDataLimit);
        c.uploadDataLimit = json.optInt("speed_upload_data_limit", c.uploadDataLimit);
        c.downloadStartDelay = json.optInt("speed_download_start_delay", c.downloadStartDelay);
        c.uploadStartDelay = json.optInt("speed_upload_start_delay", c.uploadStartDelay);
        c.mobileDownload = json.optInt("speed_mobile_download_ms", c.mobileDownload);
        c.wifiDownload = json.optInt("speed_wifi_download_ms", c.wifiDownload);
        c.backgroundDownload = json.optInt("speed_background_download_ms", c.backgroundDownload);
        c.mobileUpload = json.optInt("speed_mobile_upload_ms", c.mobileUpload);
        c.wifiUpload = json.optInt("speed_wifi_upload_ms", c.wifiUpload);
        c.backgroundUpload = json.optInt("speed_background_upload_ms", c.backgroundUpload);
        c.chunkCount = json.optInt("speed_download_threads", c.chunkCount);
        c.uploadChunkCount = json.optInt("speed_upload_threads", c.uploadChunkCount);
        c.latencyIndex = json.optInt("speed_latency_index", c.latencyIndex);
        c.latencySamples = json.optInt("speed_latency_samples", c.latencySamples);
        c.maxLatencyThreshold = json.optInt("speed_max_latency_threshold", c.maxLatencyThreshold);
        try {
            c.serverSelectionMethod = ServerSelectionMethod.valueOf(json.optString("speed_server_selection", "UNKNOWN"));
        } catch (IllegalArgumentException e) {
            c.serverSelectionMethod = ServerSelectionMethod.UNKNOWN;
        }
        JSONArray servers = json.optJSONArray("speed_servers");
        for (int i = 0; servers != null && i < servers.length(); i++) {
            JSONObject s = servers.optJSONObject(i);
            c.servers.add(new ServerInfo(s.optString("name"), s.optString("url")));
        }
        c.defaultServer = json.optString("speed_default_server", c.servers.isEmpty() ? null : c.servers.get(0).name);
        JSONArray pings = json.optJSONArray("speed_latency_endpoints");
        for (int i = 0; i < (pings != null ? pings.length() : c.servers.size()); i++) {
            c.latencyEndpoints.add(pings != null ? pings.optString(i) : c.servers.get(i).url + "/ping");
        }
        return c;
    }
}
