package app.measurement.sdk.internal.core.tasks.speedtest;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.configurations.ServerSelectionMethod;
import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.ArrayList;
import java.util.List;

import app.measurement.sdk.internal.core.device.DeviceInfo;
import app.measurement.sdk.internal.core.model.ServerInfo;
import sdk.core.common.current.environment.SdkEnvironment;
import sdk.core.config.SpeedTestConfig;

/**
 * Picks the test server from the configured ones: the first whose latency median is under the
 * threshold, or the configured default.
 */
public class ServerSelector {
    public ServerSelectionMethod selectionMethod = ServerSelectionMethod.UNKNOWN;
    public String serverName;
    public List<ServerInfo> servers = new ArrayList<>();
    public SpeedTestConfig config;
    public final List<SpeedMeasurementResult.ConnectionSamples> latencies;

    public ServerSelector(Context context, TelephonyManager telephonyManager, DeviceInfo deviceInfo, SpeedTestConfig config,
                          List<SpeedMeasurementResult.ConnectionSamples> latencies, SdkEnvironment environment) {
        this.latencies = latencies;
        if (config != null) {
            load(config);
        }
    }

    public void load(SpeedTestConfig config) {
        this.config = config;
        this.selectionMethod = config.serverSelectionMethod;
        this.servers = config.servers;
    }

    public String selectByLatencyThreshold(List<ServerInfo> servers) {
        for (ServerInfo server : servers) {
            for (SpeedMeasurementResult.ConnectionSamples c : latencies) {
                Float median = SpeedMeasurementResult.percentile(c.samples, 50);
                if (c.url.startsWith(server.url) && median != null && median <= config.maxLatencyThreshold) {
                    return server.name;
                }
            }
        }
        return "invalid-server-name";
    }

    public String selectDefaultServer(List<ServerInfo> servers) {
        for (ServerInfo server : servers) {
            if (server.name.equals(config.defaultServer)) {
                return server.name;
            }
        }
        return servers.isEmpty() ? "invalid-server-name" : servers.get(0).name;
    }

    /** The server's base URL plus "/download" or "/upload"; null for an unknown name. */
    public String getServerUrl(String name, BaseSpeedTest.TestType type) {
        for (ServerInfo server : servers) {
            if (server.name.equals(name)) {
                return server.url + (type == BaseSpeedTest.TestType.UPLOAD ? "/upload" : "/download");
            }
        }
        return null;
    }
}
