/*
 * Base for one speed sub-test (download, upload or latency), with subclasses supplying the status
 * message and result preparation. start binds a result, zeroes the counters and schedules a
 * TestStartTask on a fresh Timer after the configured delay. complete or finishTest ends the run
 * by interrupting the registered worker threads and cancelling the timer. Outcomes go to the
 * listener: a SpeedTestMeasurement has its state chain driven here under its own lock, and any
 * other listener gets the ProgressListener callbacks.
 */
package com.raltatia.sdk.current.common.measurements.speedtest;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.raltatia.datacollection.measurements.speedtest.SpeedTestState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.StringBuilders;
import app.measurement.sdk.internal.core.network.IpHostCallback;
import app.speedtest.core.SpeedTestMeasurement;
import app.speedtest.core.StateListener;
import sdk.core.config.SpeedTestConfig;
import lib.sdk.core.current.common.measurements.speedtest.TestStartTask;
import lib.sdk.core.current.common.network.SpeedTestAsyncTask;
import lib.sdk.core.current.common.network.TrafficMonitor;

public abstract class BaseSpeedTest {

    public CyclicBarrier barrier;

    public boolean enabled;

    /**
     * Volatile so worker and timer threads see the flag at once; complete checks it so only the
     * first completion records times and notifies.
     */
    public volatile boolean finished = false;
    public AtomicBoolean downloadFinished = new AtomicBoolean(false);
    public AtomicBoolean uploadFinished = new AtomicBoolean(false);
    public AtomicBoolean latencyFinished = new AtomicBoolean(false);

    public SpeedMeasurementResult result;

    public TrafficMonitor trafficMonitor;
    public Boolean trafficStatsSupported;
    public int connectionCount;
    public long maxTestDuration;
    public long timeoutMillis;

    public long startTime;
    public long downloadBytes;
    public long lastUpdateTime;
    public long uploadBytes;
    public long uploadStartBytes;
    /** When the first data arrived (elapsedRealtime). */
    public long dataStartTime;
    public AtomicBoolean timeoutScheduled = new AtomicBoolean(false);
    public AtomicBoolean dataStarted = new AtomicBoolean(false);
    public AtomicBoolean connectStarted = new AtomicBoolean(false);

    /**
     * Guarded by the synchronized addThread and interruptThreads, so a thread registered during an
     * interrupt pass is neither skipped nor lost.
     */
    public List<Thread> threads = new ArrayList<>();
    public AtomicBoolean interrupted = new AtomicBoolean(false);

    public Timer timer;
    public TimerTask timerTask;

    public SpeedTestConfig config;

    public long endTime;
    public long downloadLimit;
    public long uploadLimit;

    public ProgressListener listener;

    public static Random RANDOM = new Random();

    public BaseSpeedTest(long duration, int count, SpeedTestConfig moduleConfig, boolean isEnabled) {
        enabled = isEnabled;
        // The duration is capped at 15000 ms and the timeout sits one second above it: a 20000
        // request gives 15000 and 16000, and an 8000 request gives 8000 and 9000.
        maxTestDuration = Math.min(duration, 15000L);
        connectionCount = count;
        config = moduleConfig;
        timeoutMillis = maxTestDuration + 1000L;
        // Config limits are scaled by 1000, so a downloadDataLimit of 5000 gives 5000000; a config
        // value of 0 or below turns that check off in hasReachedLimit.
        downloadLimit = config.downloadDataLimit * 1000L;
        uploadLimit = config.uploadDataLimit * 1000L;
    }

    public synchronized void addThread(Thread t) {
        threads.add(t);
    }

    /**
     * Interrupts threads and resets the timer even when the test had already finished. For a
     * runner, the state is marked as errored; if its ordinal is not 2 the state is reported and
     * the chain advanced, otherwise it is reported and the runner is shut down, its pending tests
     * cleared and its state set to NOT_STARTED.
     */
    public void finishTest() {
        finished = true;
        interruptThreads();

        if (listener != null && !(listener instanceof SpeedTestMeasurement)) {
            listener.onTestEndedEarly(result);
        } else if (listener != null) {
            SpeedMeasurementResult currentResult = result;
            SpeedTestMeasurement runner = (SpeedTestMeasurement) listener;
            synchronized (runner) {
                runner.state.setDidError();
                if (runner.state.ordinal() != 2) {
                    StateListener stateListener = runner.stateListener;
                    if (stateListener != null) {
                        stateListener.onStateChanged(currentResult, runner.state);
                    }
                    runner.advanceState(currentResult);
                } else {
                    StateListener stateListener = runner.stateListener;
                    if (stateListener != null) {
                        stateListener.onStateChanged(currentResult, runner.state);
                    }
                    runner.shutdown();
                    runner.pendingTests.clear();
                    runner.state = SpeedTestState.NOT_STARTED;
                }
            }
        }
        resetTimer();
    }

    /**
     * LATENCY records no time or byte count here, only its status message. For UPLOAD, the
     * traffic-stats fields take downloadBytes, the counter hasReachedLimit also compares for
     * uploads when monitorType has ordinal 1.
     */
    public void complete(TestType type) {
        if (!finished) {
            finished = true;

            if (type == TestType.DOWNLOAD) {
                result.setDownloadTime(SystemClock.elapsedRealtime() - startTime);
                result.setDownloadBytes(downloadBytes);
            } else if (type == TestType.UPLOAD) {
                result.setUploadTimeTrafficStats(SystemClock.elapsedRealtime() - startTime);
                result.setUploadBytesTrafficStats(downloadBytes);

                result.setUploadTime(SystemClock.elapsedRealtime() - startTime);
                result.setUploadBytes(uploadBytes);
            }

            interruptThreads();
            resetTimer();

            // The last progress report goes out before the status message is written, and the
            // complete callback comes after it.
            notifyProgress();

            setResultMessage(type);

            if (listener != null && !(listener instanceof SpeedTestMeasurement)) {
                listener.onTestComplete(result);
            } else if (listener != null) {
                SpeedMeasurementResult currentResult = result;
                ((SpeedTestMeasurement) listener).advanceState(currentResult);
            }
        }
    }

    /**
     * reset before a test starts
     */
    public void start(TestType type, SpeedMeasurementResult result) {
        this.result = result;
        if (type == TestType.DOWNLOAD) {
            this.result.downloadConnections = connectionCount;
            this.result.downloadMaxDuration = maxTestDuration;
        }
        if (type == TestType.UPLOAD) {
            this.result.uploadConnections = connectionCount;
            this.result.uploadMaxDuration = maxTestDuration;
        }
        finished = false;
        // Fresh AtomicBoolean objects replace the old ones, so code still holding a previous
        // instance keeps reading that run's value.
        downloadFinished = new AtomicBoolean(false);
        uploadFinished = new AtomicBoolean(false);
        latencyFinished = new AtomicBoolean(false);
        startTime = 0L;
        downloadBytes = 0L;
        uploadBytes = 0L;

        // A cancelled java.util.Timer refuses new tasks, so the timer must be replaced before
        // scheduling. For an upload with traffic stats, the flag given to TestStartTask is read
        // from downloadFinished.
        resetTimer();
        boolean isFinished = type == TestType.DOWNLOAD ? downloadFinished.get()
            : (isTrafficStatsSupported() ? downloadFinished.get() : uploadFinished.get());
        int delay = type == TestType.DOWNLOAD ? config.downloadStartDelay : config.uploadStartDelay;
        timer.schedule(new TestStartTask(this, isFinished), delay);
    }

    /**
     * Interrupting only stops workers that check their interrupt status or block in interruptible
     * calls. Clearing the list means each thread is interrupted at most once.
     */
    public synchronized void interruptThreads() {
        for (Thread t : threads) {
            t.interrupt();
        }
        threads.clear();
    }

    public abstract String getStatusMessage();

    /**
     * Returns false when disabled or when that direction's limit is 0 or below. For example, with
     * downloadLimit 5000000, a downloadBytes of 5000000 reaches it. Uploads compare downloadBytes
     * instead of uploadBytes when monitorType has ordinal 1. LATENCY never reaches a limit. An
     * upload check needs start to have set result first.
     */
    public boolean hasReachedLimit(TestType type) {
        boolean reachedLimit = false;
        if (!enabled) {
            return reachedLimit;
        }
        if (type == TestType.DOWNLOAD) {
            if (config.downloadDataLimit > 0) {
                reachedLimit = downloadBytes >= downloadLimit;
            }
        } else if (type == TestType.UPLOAD) {
            if (config.uploadDataLimit > 0) {
                reachedLimit = (result.monitorType.ordinal() != 1) ? uploadBytes >= uploadLimit : downloadBytes >= uploadLimit;
            }
        }
        return reachedLimit;
    }

    /**
     * If SpeedTestMeasurement.stopped is set, the runner is reset to NOT_STARTED with its pending
     * tests cleared and nothing reported. Otherwise the current state is reported unless it is
     * JUST_COMPLETED.
     */
    public void notifyProgress() {
        if (listener == null) {
            return;
        }
        if (!(listener instanceof SpeedTestMeasurement)) {
            listener.onTestProgress(result);
            return;
        }

        SpeedMeasurementResult currentResult = result;
        SpeedTestMeasurement runner = (SpeedTestMeasurement) listener;
        String message = "onTestProgress() called with: speedMeasurementResult = [" + currentResult + "]";
        if (SpeedTestMeasurement.stopped) {
            runner.pendingTests.clear();
            runner.state = SpeedTestState.NOT_STARTED;
        } else if (runner.state != SpeedTestState.JUST_COMPLETED) {
            StateListener stateListener = runner.stateListener;
            if (stateListener != null) {
                stateListener.onStateChanged(currentResult, runner.state);
            }
        }
    }

    /**
     * Moves the runner one state forward, and one more if that lands on a preparing state. It
     * reports where it lands, then steps once more, so the runner rests one past the reported
     * state.
     */
    public void advanceState() {
        if (!(listener instanceof SpeedTestMeasurement)) {
            return;
        }

        SpeedMeasurementResult currentResult = result;
        SpeedTestMeasurement runner = (SpeedTestMeasurement) listener;
        synchronized (runner) {
            runner.state = runner.state.next();
            // preparing states are skipped without being reported
            if (runner.state == SpeedTestState.DL_PREPARING || runner.state == SpeedTestState.UL_PREPARING) {
                runner.state = runner.state.next();
            }
            StateListener stateListener = runner.stateListener;
            if (stateListener != null) {
                stateListener.onStateChanged(currentResult, runner.state);
            }
            runner.state = runner.state.next();
        }
    }

    /**
     * Cancelling ends the old timer's thread and drops its pending tasks. A new Timer is then
     * needed because a cancelled one cannot be reused.
     */
    public final void resetTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
    }

    /**
     * @param url test endpoint
     * @param callback callback to publish progress and final results
     */
    public void runTask(String url, IpHostCallback callback) {
        // Runs on the shared AsyncTask thread pool, so several calls can proceed at once.
        new SpeedTestAsyncTask(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
    }

    /**
     * Computed once and cached. Support needs both the receive and transmit counts for the
     * monitor's uid to differ from -1. The monitor is created on first use and keeps its own
     * cached answer.
     */
    public boolean isTrafficStatsSupported() {
        if (trafficStatsSupported == null) {
            if (trafficMonitor == null) {
                trafficMonitor = new TrafficMonitor();
            }
            TrafficMonitor monitor = trafficMonitor;
            if (monitor.supported == null) {
                monitor.supported = new AtomicBoolean(TrafficStats.getUidRxBytes(monitor.uid) != -1L
                        && TrafficStats.getUidTxBytes(monitor.uid) != -1L);
            }
            trafficStatsSupported = monitor.supported.get();
            StringBuilders.append("TrafficStats monitoring supported?: ").append(trafficStatsSupported).toString();
        }
        return trafficStatsSupported;
    }

    /**
     * Compares the elapsed time stored in the result against timeoutMillis with a strict
     * greater-than, so with 16000, 16000 is not timed out but 16001 is. Upload reads the
     * traffic-stats elapsed time when that is supported. LATENCY and a missing result never time
     * out.
     */
    public boolean isTimedOut(TestType type) {
        if (result == null) {
            return false;
        }

        if (type == TestType.DOWNLOAD) {
            if (result.downloadElapsed > timeoutMillis) {
                return true;
            }
        } else {
            if (type == TestType.UPLOAD) {
                long bytes = (isTrafficStatsSupported()) ? result.uploadElapsedTrafficStats : result.uploadElapsed;
                if (bytes > timeoutMillis) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Hears a test: SpeedTestMeasurement runs the sub-tests as one chain of states; any other
     * listener (a task job running one test) hears progress, completion and an early end (e.g. a
     * timeout).
     */
    public interface ProgressListener {
        default void onTestProgress(SpeedMeasurementResult result) {
        }

        default void onTestComplete(SpeedMeasurementResult result) {
        }

        default void onTestEndedEarly(SpeedMeasurementResult result) {
        }
    }

    public abstract void prepareResult(SpeedMeasurementResult result, Context context);

    /**
     * Writes the subclass's getStatusMessage text into the message field that matches the test
     * type.
     */
    public void setResultMessage(TestType type) {
        String message = getStatusMessage();
        switch (type) {
            case UPLOAD:
                result.uploadMessage = message;
                return;
            case DOWNLOAD:
                result.downloadMessage = message;
                return;
            case LATENCY:
                result.latencyMessage = message;
                return;
            default:
                return;
        }
    }

    public enum TestType {
        UPLOAD, DOWNLOAD, LATENCY
    }
}
