package speedtest.download;

import android.os.SystemClock;

import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.sdk.helpers.AppContextHolder;
import app.measurement.sdk.internal.core.tasks.Task;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;

/**
 * One download thread. Every worker and the starting thread must reach the barrier before any of
 * them goes on.
 */
public class DownloadWorker implements Runnable {
    public final DownloadSpeedTest speedTest;

    public DownloadWorker(DownloadSpeedTest downloadSpeedTest) {
        this.speedTest = downloadSpeedTest;
    }

    @Override
    public void run() {
        Task.Parameter[] parameters = {new Task.Parameter("THREAD_NAME", Thread.currentThread().getName())};
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        try {
            // Blocks until all workers and DownloadSpeedTest.prepareResult have arrived, so the threads start
            // downloading together.
            this.speedTest.barrier.await();
            this.speedTest.logEvent("THREAD_STARTED", parameters);
            httpURLConnection = this.speedTest.connector.openConnection();
            // getAndSet returns false only once, so only the first worker here records the time.
            if (!this.speedTest.connectStarted.getAndSet(true)) {
                this.speedTest.startTime = SystemClock.elapsedRealtime();
            }
            // A null connection or a failed connect ends this worker through the catch below,
            // which records the error with the elapsed time.
            httpURLConnection.connect();
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            // the first buffer is read without being counted
            inputStream.read(buffer);
            while (!Thread.currentThread().isInterrupted()) {
                int read = inputStream.read(buffer);
                // The loop ends on end of stream or when finished is set by another thread.
                if (read == -1 || this.speedTest.finished) {
                    break;
                }
                // When isTimedOut reports true, this worker calls finishTest and resetTimer and schedules timerTask with no delay. If
                // scheduling is refused, the worker still stops.
                if (this.speedTest.isTimedOut(BaseSpeedTest.TestType.DOWNLOAD)) {
                    this.speedTest.finishTest();
                    this.speedTest.resetTimer();
                    try {
                        this.speedTest.timer.schedule(this.speedTest.timerTask, 0L);
                    } catch (IllegalStateException e) {
                    }
                    break;
                }
                DownloadSpeedTest.onBytesRead(this.speedTest, read);
                // Once hasReachedLimit reports true, the shared flag is set, so complete runs after cleanup.
                if (this.speedTest.hasReachedLimit(BaseSpeedTest.TestType.DOWNLOAD)) {
                    long downloadedBytes = this.speedTest.downloadBytes;
                    this.speedTest.downloadThresholdReached.set(true);
                    this.speedTest.logEvent("DOWNLOAD_THRESHOLD_REACHED", parameters);
                    break;
                }
            }
        } catch (Exception e) {
            ((TaskEventRecorder) this.speedTest.listener2).recordError(e, DownloadSpeedTest.getElapsedTime(this.speedTest));
        } finally {
            // Runs on every exit: the stream is closed, the connection is dropped, and the timeout
            // is scheduled at most once across all workers.
            AppContextHolder.closeSilently(inputStream);
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            DownloadSpeedTest.scheduleTimeout(this.speedTest);
        }
        // Logged even when the worker ended through an error.
        this.speedTest.logEvent("THREAD_FINISHED", parameters);
        // The flag is shared, so every worker that finishes after any worker reached the threshold
        // calls complete.
        if (this.speedTest.downloadThresholdReached.get()) {
            this.speedTest.complete(BaseSpeedTest.TestType.DOWNLOAD);
        }
    }
}
