package app.measurement.sdk.internal.core.tasks.speedtest;

import com.raltatia.sdk.current.common.measurements.speedtest.BaseSpeedTest;

import java.util.TimerTask;

/**
 * Ends a transfer test when its time is up.
 */
public class SpeedTestTimerTask extends TimerTask {
    public final BaseSpeedTest test;
    public final BaseSpeedTest.TestType type;

    public SpeedTestTimerTask(BaseSpeedTest test, BaseSpeedTest.TestType type) {
        this.test = test;
        this.type = type;
    }

    @Override
    public void run() {
        test.complete(type);
    }
}
