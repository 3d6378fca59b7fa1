package meteor.test.and.grade.internet.connection.speed.interfaces;

import app.model.SpeedTestResult;

/**
 * The activity hosting the speed-test tab: told when a test starts and when it has finished with
 * its saved result.
 */
public interface SpeedtestCallbacks {
    void onSpeedtestStarted();

    void onSpeedtestFinished(SpeedTestResult result);
}
