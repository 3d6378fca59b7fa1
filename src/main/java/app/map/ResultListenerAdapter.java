package app.map;

import app.model.SpeedTestResult;
import app.speedtest.task.SpeedTestResultSaveTask;

/**
 * Connects a save task's result callbacks to the owning speed test fragment.
 */
public class ResultListenerAdapter implements SpeedTestResultSaveTask.ResultListener {
    public final SpeedTestFragment owner;

    public ResultListenerAdapter(SpeedTestFragment owner) {
        this.owner = owner;
    }

    /** The saved result's id is kept as the last test, and the host is told the test finished. */
    @Override
    public void onResult(SpeedTestResult result) {
        owner.lastTestTimeMillis = result.id;
        if (owner.getSpeedTestListener() != null) {
            owner.getSpeedTestListener().onSpeedtestFinished(result);
        }
    }
}
