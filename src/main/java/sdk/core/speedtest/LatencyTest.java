package sdk.core.speedtest;

import android.content.Context;
import android.os.SystemClock;

import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import java.net.HttpURLConnection;
import java.net.URL;

import app.measurement.sdk.internal.core.monitor.Monitor;
import app.measurement.sdk.internal.core.monitor.Sampler;
import app.measurement.sdk.internal.core.tasks.Task;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;
import sdk.core.config.SpeedTestConfig;

/**
 * Pings the latency endpoints from firstEndpoint on (an HTTP GET each, config.latencySamples per
 * endpoint) and keeps the round-trip times per endpoint; latency is the lowest endpoint median.
 */
public class LatencyTest extends BaseSpeedTest {
    public final int firstEndpoint;
    public final TaskEventRecorder recorder;
    public final Monitor monitor;
    public final Sampler sampler;
    /** A task job's callback: each answered ping's result, errors, and the end of the test. */
    public SpeedTestCallback callback;

    public interface SpeedTestCallback {
        void onError(Exception e);

        void onFinished();

        void onResult(SpeedMeasurementResult result);
    }

    /** A task job's test: the config's endpoints from latencyIndex on, within timeoutMs (at most 15 s). */
    public LatencyTest(long timeoutMs, int endpointCount, SpeedTestConfig config, TaskEventRecorder recorder, Monitor monitor, Sampler sampler) {
        this(config.latencyIndex, endpointCount, config, recorder, monitor, sampler);
        maxTestDuration = Math.min(timeoutMs, 15000L);
    }

    public LatencyTest(int firstEndpoint, int endpointCount, SpeedTestConfig config, TaskEventRecorder recorder, Monitor monitor, Sampler sampler) {
        super(15000L, endpointCount, config, true);
        this.firstEndpoint = firstEndpoint;
        this.recorder = recorder;
        this.monitor = monitor;
        this.sampler = sampler;
    }

    @Override
    public void prepareResult(final SpeedMeasurementResult result, final Context context) {
        this.result = result;
        finished = false;
        recorder.start();
        if (monitor != null) {
            monitor.start();
        }
        if (sampler != null) {
            sampler.start(context);
        }
        startTime = SystemClock.elapsedRealtime();
        // Not added to threads: complete() runs on this thread and must not interrupt it, as the
        // next sub-test is started from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = firstEndpoint; i < connectionCount && !finished; i++) {
                    ping(config.latencyEndpoints.get(i));
                }
                result.computeLatency();
                complete(TestType.LATENCY);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        }, "LATENCY-THREAD").start();
    }

    void ping(String url) {
        SpeedMeasurementResult.ConnectionSamples samples = new SpeedMeasurementResult.ConnectionSamples(url);
        result.connections.add(samples);
        for (int n = 0; n < config.latencySamples && SystemClock.elapsedRealtime() - startTime < maxTestDuration; n++) {
            try {
                long sent = System.nanoTime();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(2000);
                connection.setReadTimeout(2000);
                connection.getResponseCode();
                connection.getInputStream().close();
                samples.samples.add((System.nanoTime() - sent) / 1e6f);
                notifyProgress();
                if (callback != null) {
                    callback.onResult(result);
                }
            } catch (Exception e) {
                recorder.recordError(e, SystemClock.elapsedRealtime() - startTime);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        }
        recorder.record(new Task("ENDPOINT_DONE", new Task.Parameter[]{new Task.Parameter("URL", url)},
                SystemClock.elapsedRealtime() - startTime));
    }

    @Override
    public String getStatusMessage() {
        if (monitor != null) {
            monitor.stop();
        }
        if (sampler != null) {
            sampler.stop();
        }
        return recorder.stop();
    }
}
