package app.map;

import app.speedtest.task.SpeedTestResultSaveTask;

/**
 * Connects a save task's result callbacks to the owning speed test fragment.
 */
public class ResultListenerAdapter implements SpeedTestResultSaveTask.ResultListener {
    public final SpeedTestFragment owner;

    public ResultListenerAdapter(SpeedTestFragment owner) {
        this.owner = owner;
    }
}
