/*
 * Sampler callback that gives the sampler milliseconds since the download test's startTime2,
 * through DownloadSpeedTest.getElapsedTime; prepareResult installs it.
 */
package speedtest.download;

import app.measurement.sdk.internal.core.monitor.SamplerCallback;
import app.measurement.sdk.internal.core.tasks.listener.TaskListener;

public class ElapsedTimeProvider extends SamplerCallback {
    public final DownloadSpeedTest speedTest;

    public ElapsedTimeProvider(DownloadSpeedTest downloadSpeedTest, TaskListener listener) {
        super(listener);
        this.speedTest = downloadSpeedTest;
    }

    @Override
    public long getElapsedTime() {
        return DownloadSpeedTest.getElapsedTime(this.speedTest);
    }
}
