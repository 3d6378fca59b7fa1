package app.measurement.collect;

import com.raltatia.datacollection.measurements.MeasurementManager;
import com.raltatia.datacollection.measurements.base.PublicIpMeasurementResult;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

import app.config.AppConfig;
import app.config.ConfigHolder;
import app.measurement.FinishListenerBase;
import app.measurement.MeasurementInstruction;
import app.measurement.contracts.ResultMeasurement;
import app.sdk.results.MeasurementResult;
import app.util.PrefStore;

/**
 * Asks the config's IP-echo endpoint ("public_ip_endpoint") for the device's public address, lists
 * the local addresses, and keeps both in the last_public_ip* preferences that
 * LastPublicIpMeasurement reads. Nothing is asked when ip_collection_enabled is false or no
 * endpoint is configured.
 */
public class PublicIpMeasurement extends FinishListenerBase implements ResultMeasurement {
    public transient PublicIpMeasurementResult lastResult;

    @Override
    public MeasurementManager.MeasurementClass getType() {
        return MeasurementManager.MeasurementClass.PUBLIC_IP;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        refresh();
    }

    public void refresh() {
        AppConfig config = ConfigHolder.getInstance().config;
        String endpoint = config.settings.json.optString("public_ip_endpoint", "");
        if (!config.settings.optBoolean("ip_collection_enabled", true) || endpoint.isEmpty()) {
            return;
        }
        PublicIpMeasurementResult result = new PublicIpMeasurementResult();
        result.localIps = getLocalIps();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream();
                 Scanner scanner = new Scanner(in, StandardCharsets.UTF_8.name())) {
                result.publicIp = scanner.useDelimiter("\\A").hasNext() ? scanner.next().trim() : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            result.publicIp = null;
        }
        if (result.publicIp != null && !result.publicIp.isEmpty()) {
            PrefStore.Holder.INSTANCE.getPreferences().edit()
                    .putString("last_public_ip", result.publicIp)
                    .putString("last_public_ips", result.localIps)
                    .putLong("last_public_ip_time", System.currentTimeMillis())
                    .apply();
        }
        lastResult = result;
    }

    public static String getLocalIps() {
        JSONArray ips = new JSONArray();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress()) {
                        ips.put(address.getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ips.toString();
    }

    @Override
    public MeasurementResult retrieveResult() {
        notifyFinished();
        return lastResult;
    }
}
