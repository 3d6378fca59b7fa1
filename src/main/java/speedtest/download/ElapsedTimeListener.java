/*
 * Monitor callback that reports elapsed time as milliseconds since the download test's startTime2,
 * through DownloadSpeedTest.getElapsedTime; prepareResult installs it.
 */
package speedtest.download;

import app.measurement.sdk.internal.core.monitor.MonitorCallback;
import app.measurement.sdk.internal.core.tasks.listener.TaskListener;

public class ElapsedTimeListener extends MonitorCallback {
    public final DownloadSpeedTest speedTest;

    public ElapsedTimeListener(DownloadSpeedTest downloadSpeedTest, TaskListener listener) {
        super(listener);
        this.speedTest = downloadSpeedTest;
    }

    @Override
    public long getElapsedTime() {
        return DownloadSpeedTest.getElapsedTime(this.speedTest);
    }
}
