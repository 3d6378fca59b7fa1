package com.raltatia.sdk.current.common.measurements.speedtest;

import android.content.ContentValues;
import android.os.SystemClock;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sdk.results.MeasurementResult;

/**
 * Figures of one speed test: latency per endpoint, download and upload bytes and times, and the
 * live figures the UI shows. Times are in ms, speeds in kbit/s (bytes * 8 / ms).
 */
public class SpeedMeasurementResult implements MeasurementResult {

    public enum SubTestType { LATENCY, DOWNLOAD, UPLOAD }

    /** Where transferred bytes are counted: by the app itself or by the OS traffic counters. */
    public enum MonitorType { APP_TRAFFIC, OS_TRAFFIC }

    /** Ping round-trip times (ms) measured against one latency endpoint. */
    public static class ConnectionSamples {
        public final String url;
        public final List<Float> samples = new ArrayList<>();

        public ConnectionSamples(String url) {
            this.url = url;
        }
    }

    public int connectionType;
    public int networkType;
    public int latencyNetworkSwitch;
    public int downloadNetworkSwitch;
    public int uploadNetworkSwitch;
    public MonitorType monitorType = MonitorType.APP_TRAFFIC;

    public final long startedAt = SystemClock.elapsedRealtime();
    public int progress;
    public long transferTime;
    public long transferBytes;
    public float peakDownloadSpeed;
    public float peakUploadSpeed;
    public float peakTransferSpeed;
    public long appTrafficBytes;
    public long osTrafficBytes;

    public List<ConnectionSamples> connections = new ArrayList<>();
    public int latency = -1;
    public float jitter = -1;
    public String latencyMessage;

    public int downloadConnections;
    public long downloadMaxDuration;
    public long downloadElapsed;
    public long downloadTime;
    public long downloadBytes;
    public long timeToFirstByte;
    public String downloadServer;
    public String downloadMessage;
    public String ipAddress;
    public String hostName;

    public int uploadConnections;
    public long uploadMaxDuration;
    public long uploadElapsed;
    public long uploadElapsedTrafficStats;
    public long uploadTime;
    public long uploadBytes;
    public long uploadTimeTrafficStats;
    public long uploadBytesTrafficStats;
    public String uploadServer;
    public String uploadMessage;

    public SpeedMeasurementResult(int connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public ScheduleManagerEvents getScheduleEvents() {
        return ScheduleManagerEvents.EMPTY;
    }

    /** The figures of the speed table row. */
    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        cv.put("connection_type", connectionType);
        cv.put("network_type", networkType);
        cv.put("latency", latency);
        cv.put("jitter", jitter);
        cv.put("download_bytes", downloadBytes);
        cv.put("download_time", downloadTime);
        cv.put("download_speed", getDownloadSpeed());
        cv.put("download_connections", downloadConnections);
        cv.put("download_ttfb", timeToFirstByte);
        cv.put("download_server", downloadServer);
        cv.put("server_ip", ipAddress);
        cv.put("server_host", hostName);
        cv.put("upload_bytes", uploadBytes);
        cv.put("upload_time", uploadTime);
        cv.put("upload_speed", getUploadSpeed());
        cv.put("upload_connections", uploadConnections);
        cv.put("upload_server", uploadServer);
        cv.put("latency_network_switch", latencyNetworkSwitch);
        cv.put("download_network_switch", downloadNetworkSwitch);
        cv.put("upload_network_switch", uploadNetworkSwitch);
        cv.put("latency_events", latencyMessage);
        cv.put("download_events", downloadMessage);
        cv.put("upload_events", uploadMessage);
        return cv;
    }

    /** Keeps the last switch code seen during the given sub-test. */
    public void recordNetworkSwitch(int code, SubTestType type) {
        if (type == SubTestType.LATENCY) {
            latencyNetworkSwitch = code;
        } else if (type == SubTestType.DOWNLOAD) {
            downloadNetworkSwitch = code;
        } else {
            uploadNetworkSwitch = code;
        }
    }

    public long getElapsedTime() {
        return SystemClock.elapsedRealtime() - startedAt;
    }

    public static float speed(long bytes, long millis) {
        return millis > 0 ? bytes * 8f / millis : 0f;
    }

    public float getTransferSpeed() {
        return speed(transferBytes, transferTime);
    }

    public float getAppTrafficSpeed() {
        return speed(appTrafficBytes, transferTime);
    }

    public float getOsTrafficSpeed() {
        return speed(osTrafficBytes, transferTime);
    }

    public float getDownloadSpeed() {
        return speed(downloadBytes, downloadTime);
    }

    public float getUploadSpeed() {
        return speed(uploadBytes, uploadTime);
    }

    /** Live progress of the running transfer, in percent of its maximum duration. */
    private void onTransfer(long elapsed, long bytes, long maxDuration) {
        transferTime = elapsed;
        transferBytes = bytes;
        appTrafficBytes = bytes;
        progress = maxDuration > 0 ? (int) Math.min(100, elapsed * 100 / maxDuration) : 0;
        peakTransferSpeed = Math.max(peakTransferSpeed, getTransferSpeed());
    }

    public void setDownloadElapsed(long elapsed) {
        downloadElapsed = elapsed;
    }

    public void setDownloadBytes(long bytes) {
        downloadBytes = bytes;
        onTransfer(downloadElapsed, bytes, downloadMaxDuration);
        peakDownloadSpeed = Math.max(peakDownloadSpeed, getTransferSpeed());
    }

    public void setDownloadTime(long time) {
        downloadTime = time;
    }

    public void setUploadElapsed(long elapsed, long bytes) {
        uploadElapsed = elapsed;
        onTransfer(elapsed, bytes, uploadMaxDuration);
        peakUploadSpeed = Math.max(peakUploadSpeed, getTransferSpeed());
    }

    public void setUploadTime(long time) {
        uploadTime = time;
    }

    public void setUploadBytes(long bytes) {
        uploadBytes = bytes;
    }

    public void setUploadTimeTrafficStats(long time) {
        uploadTimeTrafficStats = time;
    }

    public void setUploadBytesTrafficStats(long bytes) {
        uploadBytesTrafficStats = bytes;
        osTrafficBytes = bytes;
    }

    /** Nearest-rank percentile of the samples, or null when there are none. */
    public static Float percentile(List<Float> samples, int percent) {
        if (samples == null || samples.isEmpty()) {
            return null;
        }
        List<Float> sorted = new ArrayList<>(samples);
        Collections.sort(sorted);
        int rank = (int) Math.ceil(percent / 100.0 * sorted.size());
        return sorted.get(Math.max(0, rank - 1));
    }

    public static float average(List<Float> samples) {
        float sum = 0f;
        for (Float f : samples) {
            sum += f;
        }
        return samples.isEmpty() ? 0f : sum / samples.size();
    }

    /**
     * Latency = the lowest endpoint median; jitter = the mean difference between consecutive
     * samples of that endpoint.
     */
    public void computeLatency() {
        ConnectionSamples best = null;
        for (ConnectionSamples c : connections) {
            Float median = percentile(c.samples, 50);
            if (median != null && (best == null || median < percentile(best.samples, 50))) {
                best = c;
            }
        }
        if (best == null) {
            return;
        }
        latency = Math.round(percentile(best.samples, 50));
        float diff = 0f;
        for (int i = 1; i < best.samples.size(); i++) {
            diff += Math.abs(best.samples.get(i) - best.samples.get(i - 1));
        }
        jitter = best.samples.size() > 1 ? diff / (best.samples.size() - 1) : 0f;
    }
}
