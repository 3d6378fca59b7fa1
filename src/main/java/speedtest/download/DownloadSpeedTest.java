/*
 * Runs a download measurement over several threads against one chosen server. prepareResult hooks
 * elapsed-time callbacks into the monitor and sampler, starts event recording, picks a server and
 * builds an HTTP or HTTPS connector. It then starts connectionCount DownloadWorker threads and
 * meets them at a shared barrier. Workers pass each chunk size to onBytesRead, which records time
 * to first byte, schedules the timeout once, adds up downloadBytes and limits how often progress
 * is reported. Event times are offsets from startTime2, which prepareResult sets, and
 * getStatusMessage stops monitoring and returns the recorder's output.
 */
package speedtest.download;

import android.content.Context;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.raltatia.sdk.current.common.configurations.ServerSelectionMethod;
import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;
import com.raltatia.sdk.current.common.measurements.speedtest.SpeedMeasurementResult;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import sdk.core.common.current.environment.SdkEnvironment;
import app.measurement.sdk.internal.core.device.DeviceInfo;
import app.measurement.sdk.internal.core.model.ServerInfo;
import app.measurement.sdk.internal.core.monitor.Monitor;
import app.measurement.sdk.internal.core.monitor.Sampler;
import app.measurement.sdk.internal.core.network.UrlHelper;
import app.measurement.sdk.internal.core.tasks.Task;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;
import app.measurement.sdk.internal.core.tasks.listener.TaskListener;
import app.measurement.sdk.internal.core.tasks.speedtest.ServerConnector;
import app.measurement.sdk.internal.core.tasks.speedtest.ServerSelector;
import app.measurement.sdk.internal.core.tasks.speedtest.SpeedTestTimerTask;
import sdk.core.config.SpeedTestConfig;

/**
 * Download speed test spread over connectionCount worker threads against one selected server. Events are timed
 * from startTime2.
 */
public class DownloadSpeedTest extends BaseSpeedTest {
    public final Context context;
    /**
     * Assigned in prepareResult before any worker thread starts; every worker opens its own
     * connection from it once the barrier releases.
     */
    public ServerConnector connector;
    /**
     * Cast to TaskEventRecorder in prepareResult, getStatusMessage and logEvent, so any other
     * TaskListener fails with ClassCastException.
     */
    public TaskListener listener2;
    public Monitor monitor;
    public Sampler sampler;
    /**
     * Base time for logged events and monitor or sampler times, unlike startTime, which the first
     * worker to connect sets and which timeToFirstByte is measured from.
     */
    public long startTime2 = 0L;
    /**
     * Shared by all workers: one worker sets it when hasReachedLimit holds, and each worker checks
     * it after its read loop.
     */
    public AtomicBoolean downloadThresholdReached = new AtomicBoolean(false);
    public final DeviceInfo deviceInfo;
    public final TelephonyManager telephonyManager;

    public DownloadSpeedTest(Context context2, TelephonyManager telephonyManager2, DeviceInfo deviceInfo2, long testDuration, int threadCount, SpeedTestConfig config, TaskListener listener, Monitor monitor2, Sampler sampler2, boolean flag) {
        super(testDuration, threadCount, config, flag);
        this.context = context2;
        this.telephonyManager = telephonyManager2;
        this.deviceInfo = deviceInfo2;
        this.listener2 = listener;
        this.monitor = monitor2;
        this.sampler = sampler2;
        this.timerTask = new SpeedTestTimerTask(this, TestType.DOWNLOAD);
    }

    /**
     * In milliseconds. Before prepareResult sets startTime2 it is 0, so this returns the full elapsedRealtime.
     */
    public static long getElapsedTime(DownloadSpeedTest downloadSpeedTest) {
        return SystemClock.elapsedRealtime() - downloadSpeedTest.startTime2;
    }

    /**
     * Only the first caller schedules timerTask with delay maxTestDuration. Later calls do nothing.
     */
    public static void scheduleTimeout(DownloadSpeedTest downloadSpeedTest) {
        // Uses the same timeoutScheduled flag as onBytesRead, so whichever comes first, first data
        // or a worker exiting, starts the timer and the other does nothing.
        if (!downloadSpeedTest.timeoutScheduled.getAndSet(true)) {
            downloadSpeedTest.timer.schedule(downloadSpeedTest.timerTask, downloadSpeedTest.maxTestDuration);
        }
    }

    public static void onBytesRead(DownloadSpeedTest downloadSpeedTest, int bytesRead) {
        long lastUpdate;
        boolean hasThreads = false;
        // Bytes are counted only while threads is non-empty and finished is unset.
        synchronized (downloadSpeedTest) {
            // Threads are registered through addThread in prepareResult before they start, so this
            // check passes once workers are running.
            if (!downloadSpeedTest.threads.isEmpty()) {
                hasThreads = true;
            }
        }
        if (hasThreads && !downloadSpeedTest.finished) {
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // The first chunk after data starts flowing only marks the start: it sets result.timeToFirstByte and dataStartTime
            // and starts the timeout, and its bytes are not added.
            if (!downloadSpeedTest.dataStarted.getAndSet(true)) {
                downloadSpeedTest.result.timeToFirstByte = elapsedRealtime - downloadSpeedTest.startTime;
                downloadSpeedTest.dataStartTime = elapsedRealtime;
                downloadSpeedTest.advanceState();
                downloadSpeedTest.logEvent("DATA_TRANSFER_STARTED", (Task.Parameter[]) null);
                // A worker that exits earlier may already have scheduled the timer through
                // scheduleTimeout; the flag stops a second schedule.
                if (!downloadSpeedTest.timeoutScheduled.getAndSet(true)) {
                    downloadSpeedTest.timer.schedule(downloadSpeedTest.timerTask, downloadSpeedTest.maxTestDuration);
                    return;
                }
                return;
            }
            long bytes = (long) bytesRead;
            // downloadBytes and lastUpdateTime are updated under the test's lock because several workers call this at once.
            synchronized (downloadSpeedTest) {
                downloadSpeedTest.downloadBytes += bytes;
            }
            if (!downloadSpeedTest.finished) {
                synchronized (downloadSpeedTest) {
                    lastUpdate = downloadSpeedTest.lastUpdateTime;
                }
                // progress is reported at most every 30 ms
                if (elapsedRealtime > lastUpdate + 30L) {
                    synchronized (downloadSpeedTest) {
                        downloadSpeedTest.lastUpdateTime = elapsedRealtime;
                    }
                    // Time since data began. For example, with dataStartTime = 1000 and a current time of
                    // 1500, this passes 500.
                    downloadSpeedTest.result.setDownloadElapsed(elapsedRealtime - downloadSpeedTest.dataStartTime);
                    downloadSpeedTest.result.setDownloadBytes(downloadSpeedTest.downloadBytes);
                    downloadSpeedTest.notifyProgress();
                }
            }
        }
    }

    @Override
    public void prepareResult(SpeedMeasurementResult speedMeasurementResult, Context context2) {
        // The callbacks are set before startTime2 and before the monitor and sampler restart, so
        // every sample they take reads time through getElapsedTime.
        if (this.monitor != null) {
            this.monitor.callback = new ElapsedTimeListener(this, this.listener2);
        }
        if (this.sampler != null) {
            this.sampler.callback = new ElapsedTimeProvider(this, this.listener2);
        }
        // Has to be set before the first logEvent and before the monitor and sampler start, or
        // their times would be measured from zero.
        this.startTime2 = SystemClock.elapsedRealtime();
        ((TaskEventRecorder) this.listener2).start();
        logEvent("START", (Task.Parameter[]) null);
        // Calling stop before start resets any run left over from an earlier use of the same
        // monitor or sampler.
        if (this.monitor != null) {
            this.monitor.stop();
            this.monitor.start();
        }
        if (this.sampler != null) {
            this.sampler.stop();
            this.sampler.start(context2);
        }
        start(TestType.DOWNLOAD, speedMeasurementResult);
        // One party per worker plus this thread. For example, with connectionCount = 4 the barrier has 5
        // parties.
        this.barrier = new CyclicBarrier(this.connectionCount + 1);
        ServerSelector selector = new ServerSelector(this.context, this.telephonyManager, this.deviceInfo, this.config, speedMeasurementResult.connections, SdkEnvironment.getInstance());
        // With MAX_LATENCY_THRESHOLD the name comes from the latency check; if the method is
        // UNKNOWN or the name is "invalid-server-name", the default server is chosen. For example,
        // a latency result of "invalid-server-name" falls through to selectDefaultServer.
        if (selector.selectionMethod == ServerSelectionMethod.MAX_LATENCY_THRESHOLD) {
            selector.serverName = selector.selectByLatencyThreshold(selector.servers);
        }
        if (selector.selectionMethod == ServerSelectionMethod.UNKNOWN || selector.serverName.equals("invalid-server-name")) {
            selector.serverName = selector.selectDefaultServer(selector.servers);
        }
        String url = selector.getServerUrl(selector.serverName, TestType.DOWNLOAD);
        ServerInfo server = new ServerInfo(selector.serverName, url);
        HttpConnector httpConnector;
        // The URL scheme alone decides the connector class, and so whether a TLS socket factory is
        // installed.
        if (UrlHelper.isHttps(server.url)) {
            httpConnector = new HttpsConnector(server);
        } else {
            httpConnector = new HttpConnector(server);
        }
        this.connector = httpConnector;
        speedMeasurementResult.downloadServer = httpConnector.server.name;
        httpConnector.getUrl();
        for (int i = 0; i < this.connectionCount; i++) {
            Thread thread = new Thread(new DownloadWorker(this));
            thread.setName("DOWNLOAD-THREAD-" + i);
            addThread(thread);
            thread.start();
        }
        try {
            // This thread is the extra party, so its arrival releases all workers at once; an
            // interrupt or broken barrier is ignored and the method goes on to runTask.
            this.barrier.await();
        } catch (InterruptedException | BrokenBarrierException e) {
        }
        // The IpHostListener stores the detected address and host name on result or logs an error
        // event.
        runTask(this.connector.getUrl(), new IpHostListener(this));
    }

    @Override
    public String getStatusMessage() {
        // Monitoring stops before STOP is logged, and the text returned comes from the recorder's
        // stop.
        if (this.monitor != null) {
            this.monitor.stop();
        }
        if (this.sampler != null) {
            this.sampler.stop();
        }
        logEvent("STOP", (Task.Parameter[]) null);
        return ((TaskEventRecorder) this.listener2).stop();
    }

    /**
     * Each event is stamped with milliseconds since startTime2; null parameters are passed for
     * events with no extra data.
     */
    public final void logEvent(String name, Task.Parameter[] parameters) {
        ((TaskEventRecorder) this.listener2).record(new Task(name, parameters, SystemClock.elapsedRealtime() - this.startTime2));
    }
}
