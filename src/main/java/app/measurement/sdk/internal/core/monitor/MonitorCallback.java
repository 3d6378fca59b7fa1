package app.measurement.sdk.internal.core.monitor;

import app.measurement.sdk.internal.core.tasks.Task;
import app.measurement.sdk.internal.core.tasks.listener.TaskEventRecorder;
import app.measurement.sdk.internal.core.tasks.listener.TaskListener;

/**
 * Records a monitor's events on the task's recorder, timed by the test.
 */
public abstract class MonitorCallback {
    public final TaskListener listener;

    public MonitorCallback(TaskListener listener) {
        this.listener = listener;
    }

    public abstract long getElapsedTime();

    public void onEvent(String name, Task.Parameter... parameters) {
        ((TaskEventRecorder) listener).record(new Task(name, parameters, getElapsedTime()));
    }
}
