package com.raltatia.sdk.current.common.measurements.speedtest;

import android.content.ContentValues;
import android.os.SystemClock;

import com.raltatia.sdk.common.schedules.ScheduleManagerEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.sdk.results.MeasurementResult;
import lib.sdk.shared.current.common.data.DbField;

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
    /** Speed over the last progress interval. */
    public float currentSpeed;
    public float peakDownloadSpeed;
    public float peakUploadSpeed;
    public float peakTransferSpeed;
    public long appTrafficBytes;
    public long osTrafficBytes;

    public List<ConnectionSamples> connections = new ArrayList<>();
    public int latency = -1;
    /** The endpoint whose median is the latency. */
    public String latencyServer;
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

    /** The speed table row: one value per SaveableField, keyed by the constant's name. */
    @Override
    public ContentValues fillContentValues(ContentValues cv) {
        for (SaveableField field : SaveableField.values()) {
            Object value = null;
            switch (field) {
                case ST_CONNECTION_TYPE:
                    value = connectionType;
                    break;
                case ST_NETWORK_TYPE:
                    value = networkType;
                    break;
                case ST_LATENCY:
                    value = latency;
                    break;
                case ST_JITTER:
                    value = jitter;
                    break;
                case ST_DL_BYTES:
                    value = downloadBytes;
                    break;
                case ST_DL_TIME:
                    value = downloadTime;
                    break;
                case ST_DL_SPEED:
                    value = getDownloadSpeed();
                    break;
                case ST_DL_CONNECTIONS:
                    value = downloadConnections;
                    break;
                case ST_DL_TTFB:
                    value = timeToFirstByte;
                    break;
                case ST_DL_SERVER:
                    value = downloadServer;
                    break;
                case ST_SERVER_IP:
                    value = ipAddress;
                    break;
                case ST_SERVER_HOST:
                    value = hostName;
                    break;
                case ST_UL_BYTES:
                    value = uploadBytes;
                    break;
                case ST_UL_TIME:
                    value = uploadTime;
                    break;
                case ST_UL_SPEED:
                    value = getUploadSpeed();
                    break;
                case ST_UL_CONNECTIONS:
                    value = uploadConnections;
                    break;
                case ST_UL_SERVER:
                    value = uploadServer;
                    break;
                case ST_LATENCY_NETWORK_SWITCH:
                    value = latencyNetworkSwitch;
                    break;
                case ST_DL_NETWORK_SWITCH:
                    value = downloadNetworkSwitch;
                    break;
                case ST_UL_NETWORK_SWITCH:
                    value = uploadNetworkSwitch;
                    break;
                case ST_LATENCY_EVENTS:
                    value = latencyMessage;
                    break;
                case ST_DL_EVENTS:
                    value = downloadMessage;
                    break;
                case ST_UL_EVENTS:
                    value = uploadMessage;
                    break;
            }
            if (value instanceof String) {
                cv.put(field.getName(), (String) value);
            } else if (value instanceof Float) {
                cv.put(field.getName(), (Float) value);
            } else if (value != null) {
                cv.put(field.getName(), ((Number) value).longValue());
            } else {
                cv.putNull(field.getName());
            }
        }
        return cv;
    }

    /** Columns of the speed table, with the schema version they came in and their type. */
    public enum SaveableField implements DbField {
        ST_CONNECTION_TYPE(3076000, Integer.class),
        ST_NETWORK_TYPE(3076000, Integer.class),
        ST_LATENCY(3076000, Integer.class),
        ST_JITTER(3076000, Float.class),
        ST_DL_BYTES(3076000, Long.class),
        ST_DL_TIME(3076000, Long.class),
        ST_DL_SPEED(3076000, Float.class),
        ST_DL_CONNECTIONS(3076000, Integer.class),
        ST_DL_TTFB(3076000, Long.class),
        ST_DL_SERVER(3076000, String.class),
        ST_SERVER_IP(3076000, String.class),
        ST_SERVER_HOST(3076000, String.class),
        ST_UL_BYTES(3076000, Long.class),
        ST_UL_TIME(3076000, Long.class),
        ST_UL_SPEED(3076000, Float.class),
        ST_UL_CONNECTIONS(3076000, Integer.class),
        ST_UL_SERVER(3076000, String.class),
        ST_LATENCY_NETWORK_SWITCH(3076000, Integer.class),
        ST_DL_NETWORK_SWITCH(3076000, Integer.class),
        ST_UL_NETWORK_SWITCH(3076000, Integer.class),
        ST_LATENCY_EVENTS(3076000, String.class),
        ST_DL_EVENTS(3076000, String.class),
        ST_UL_EVENTS(3076000, String.class);

        public final int version;
        public final Class type;

        SaveableField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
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
        return currentSpeed;
    }

    public float getAverageSpeed() {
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
        // A time before the last one means the next transfer (download, then upload) has begun.
        if (elapsed < transferTime || bytes < transferBytes) {
            currentSpeed = speed(bytes, elapsed);
        } else if (elapsed > transferTime) {
            currentSpeed = speed(bytes - transferBytes, elapsed - transferTime);
        }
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
        latencyServer = best.url;
        float diff = 0f;
        for (int i = 1; i < best.samples.size(); i++) {
            diff += Math.abs(best.samples.get(i) - best.samples.get(i - 1));
        }
        jitter = best.samples.size() > 1 ? diff / (best.samples.size() - 1) : 0f;
    }
}
