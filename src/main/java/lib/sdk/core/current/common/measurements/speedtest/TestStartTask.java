package lib.sdk.core.current.common.measurements.speedtest;

import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;

import java.util.TimerTask;

/**
 * Runs after the configured start delay: sends the test's first progress to the UI unless the
 * test had already finished when it was scheduled.
 */
public class TestStartTask extends TimerTask {
    public final BaseSpeedTest test;
    public final boolean finished;

    public TestStartTask(BaseSpeedTest test, boolean finished) {
        this.test = test;
        this.finished = finished;
    }

    @Override
    public void run() {
        if (!finished && !test.finished) {
            test.notifyProgress();
        }
    }
}
